/*
 * Holds the typed number in the EditText found in onCreateView, and every key handler works on
 * that field, so they may run only after the view is created. A key appends the pressed button's
 * own label, backspace drops the last character, and dial passes a non-empty number to
 * MainActivity.startAudioCall.
 */
package com.quaderex.hiperphone.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.quaderex.hiperphone.R;
import com.quaderex.hiperphone.activity.MainActivity;

/**
 * The number pad. Its keys call MainActivity's numPadClick, backSpace and dialAudio, which hand
 * on to this fragment.
 */
public class DialerFragment extends Fragment {

    private EditText numberField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialer_fragment, container, false);
        numberField = (EditText) root.findViewById(R.id.dial_number);
        return root;
    }

    public void onKeyPress(View key) {
        numberField.append(((Button) key).getText());
    }

    public void backSpace(View view) {
        Editable number = numberField.getText();
        // An empty field is skipped, since deleting from length minus one would be out of range.
        if (number.length() != 0) {
            number.delete(number.length() - 1, number.length());
        }
    }

    public void dialAudio(View view) {
        String number = numberField.getText().toString();
        if (number.length() != 0) {
            ((MainActivity) getActivity()).startAudioCall(number);
        }
    }
}
