/*
 * Reads the device's phone-number rows, sorted by display name, into Contact objects once the host
 * activity exists. It hands that list to MainActivity and shows it with a plain adapter that
 * renders each row through Contact.toString. A tap takes the contact at the same position and asks
 * MainActivity to call its number, so the host must be a MainActivity or both casts throw.
 */
package com.quaderex.hiperphone.activity.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaderex.hiperphone.activity.MainActivity;
import com.quaderex.hiperphone.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts, by name and number. A tap calls the number.
 */
public class ContactFragment extends ListFragment {

    private List<Contact> contacts;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contacts = new ArrayList<Contact>();
        Cursor cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
        // A null cursor leaves the list empty instead of failing; the empty list is still passed
        // on and shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(new Contact(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        ((MainActivity) getActivity()).setContacts(contacts);
        setListAdapter(new ArrayAdapter<Contact>(getActivity(), android.R.layout.simple_list_item_1, contacts));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        ((MainActivity) getActivity()).startAudioCall(contacts.get(position).getNumber());
    }
}
