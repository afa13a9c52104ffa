package com.quaderex.hiperphone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaderex.hiperphone.R;

import org.abtollc.sdk.AbtoApplication;
import org.abtollc.sdk.AbtoPhone;

/**
 * The call screen: who is calling or called, Answer for an incoming call, and Hang up. It is
 * single-top, so a call screen started while one shows takes its place.
 */
public class AVActivity extends Activity {

    private AbtoPhone phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av);
        phone = ((AbtoApplication) getApplication()).getAbtoPhone();
        showCall();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showCall();
    }

    private void showCall() {
        boolean incoming = getIntent().getBooleanExtra("incoming", false);
        ((TextView) findViewById(R.id.call_name)).setText(
                MainActivity.getUserName(getIntent().getStringExtra("remote_contact")));
        ((TextView) findViewById(R.id.call_state)).setText(incoming ? "Incoming call" : "Calling");
        findViewById(R.id.answer_button).setVisibility(incoming ? View.VISIBLE : View.GONE);
    }

    public void answer(View view) {
        phone.answerCall();
        view.setVisibility(View.GONE);
    }

    public void hangUp(View view) {
        phone.hangUp();
        finish();
    }
}
