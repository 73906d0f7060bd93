/*
 * Lets the user pick an entry/exit delay and its unit, then hands it to the device over the socket
 * ClientThread opens. onCreate creates the shared editor, clears any stored reply and starts
 * ClientThread, which records each non-empty reply under rec_Str through that editor; the editor
 * must exist before the thread starts. Pressing the button checks that reply, saves the delay,
 * sends one formatted delay command and moves to ControlActivity, which reuses the same writer.
 */
package com.example.raman.androidswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class SettingActivity extends Activity implements View.OnClickListener {

    private RadioGroup rdBtnGp;
    private static String delay_str = "";
    public static String delayType = "Second";
    private Button buttonOK;
    public TextView progressTextView;
    public SeekBar seekbar;
    public int entry_exit_delay = 0;

    public static final String MyPREFERENCES = "MyPrefs";
    public static final String delay           = "delayKey";
    public static final String delaytype    = "delayTypeKey";

    public static SharedPreferences sharedPreferences;
    /**
     * Static so ClientThread can write replies through it; set in onCreate before the thread is
     * started.
     */
    public static SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedPreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        buttonOK = findViewById(R.id.btnConnect);
        buttonOK.setOnClickListener(this);

        rdBtnGp = findViewById(R.id.timeRdGp);
        rdBtnGp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rdBtnSec:
                        delayType = "Second";
                        Toast.makeText(getApplicationContext(), "Second enabled", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.rdBtnMin:
                        delayType = "Minute";
                        Toast.makeText(getApplicationContext(), "Minute enabled", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });

        // The delay last sent, or 20 when nothing is stored. A stored value that is not numeric
        // throws NumberFormatException here.
        entry_exit_delay = Integer.parseInt(sharedPreferences.getString(delay, "20"));
        seekbar = findViewById(R.id.seekBarSec);
        progressTextView = findViewById(R.id.textViewDelay);
        // Progress runs from 0 to 60; the same number is sent whether the unit is seconds or
        // minutes.
        seekbar.setMax(60);
        seekbar.setProgress(entry_exit_delay);
        seekbar.incrementProgressBy(1);
        progressTextView.setText(entry_exit_delay + " Sec/Min");

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Copy taken when the listener is built; onProgressChanged keeps it and
            // entry_exit_delay in step, but the label only refreshes when the user lets go of the
            // thumb.
            int delayValue = entry_exit_delay;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                delayValue = progress;
                entry_exit_delay = delayValue;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressTextView.setText(delayValue + " Sec/Min");
            }
        });

        // Allows network calls on this main thread, which the socket writes in both activities'
        // onClick make.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // A new screen shows seconds checked, and a reply stored by an earlier session says
        // nothing of this connection.
        delayType = "Second";
        editor.remove("rec_Str");
        editor.commit();
        Thread cThread = new Thread(new ClientThread());
        cThread.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConnect) {
            // Continues only if the device's latest reply since this screen started is "OK",
            // ignoring case. The default is "", which takes the exit branch.
            String receive_str = sharedPreferences.getString("rec_Str", "");
            if (receive_str.equalsIgnoreCase("OK")) {
                editor.putString(delay, String.valueOf(entry_exit_delay));
                // delayType is set only to Second or Minute in this class, so one of the two
                // branches runs.
                if (delayType.equalsIgnoreCase("Second")) {
                    // Zero-pads to two digits, e.g. a delay of 5 in seconds gives "@D1 05S$"
                    // followed by CRLF, while 60 stays "60".
                    delay_str = String.format("@D1 %02d%c$\r\n",entry_exit_delay, 'S');
                    editor.putString(delaytype, delayType);
                    editor.commit();
                } else if (delayType.equals("Minute")) {
                    delay_str = String.format("@D1 %02d%c$\r\n",entry_exit_delay, 'M');
                    editor.putString(delaytype, null);
                    editor.commit();
                }
                // Uses the writer ClientThread opened; an OK reply can only have been stored once
                // that thread is connected and reading.
                ClientThread.output.write(delay_str);
                ClientThread.output.flush();
                Intent Switch = new Intent(this, ControlActivity.class);
                startActivityForResult(Switch, 1001);
                // Removing this screen means Back from the control screen does not return here.
                finish();
            } else {
                // Any other reply, including none received yet, closes the screen and ends the
                // whole process.
                Toast.makeText(this, " EMLock not connected", Toast.LENGTH_SHORT).show();
                finish();
                System.exit(0);
            }
        }
    }
}
