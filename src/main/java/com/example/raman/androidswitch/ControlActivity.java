/*
 * Toggles the device's output from one button: each press writes one of two fixed command lines to
 * the socket writer that ClientThread sets up, then swaps the button's label. ClientThread.output
 * must already be open, so this screen relies on the connection made in SettingActivity.
 */
package com.example.raman.androidswitch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

public class ControlActivity extends Activity implements View.OnClickListener {
    private RadioButton delay_type;
    private Button btnONOFF;
    /**
     * False until the first press, so the first press always sends the second command and labels
     * the button OFF.
     */
    private boolean OnOff = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);

        btnONOFF = findViewById(R.id.button);
        btnONOFF.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button) {
            if (OnOff) {
                ClientThread.output.write("@S0 0$\r\n");
                ClientThread.output.flush();
                OnOff = false;
                btnONOFF.setText("ON");
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (OnOff == false) {
                ClientThread.output.write("@S1 1$\r\n");
                ClientThread.output.flush();
                OnOff = true;
                btnONOFF.setText("OFF");
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
