/*
 * Rebuilds the call-log list on every resume. It clears numbers, reads number and type for each
 * call-log row ordered by date descending, and fills numbers and the shown rows in the same loop.
 * A tapped position therefore indexes the matching number, because both lists have the same order
 * and length.
 */
package com.quaderex.hiperphone.activity.fragment;

import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaderex.hiperphone.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's call log, newest first, each call by number and kind. It reloads on resume; a tap
 * calls the number.
 */
public class RecentFragment extends ListFragment {

    /**
     * Lives across resumes but is cleared at each one, so taps after a reload see only the current
     * rows.
     */
    private final List<String> numbers = new ArrayList<String>();

    @Override
    public void onResume() {
        super.onResume();
        numbers.clear();
        List<String> rows = new ArrayList<String>();
        Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] { CallLog.Calls.NUMBER, CallLog.Calls.TYPE }, null, null,
                CallLog.Calls.DATE + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
                // For example, the row ("300", OUTGOING_TYPE) shows as "300" above "outgoing".
                rows.add(cursor.getString(0) + "\n" + typeName(cursor.getInt(1)));
            }
            cursor.close();
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    private static String typeName(int type) {
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                return "incoming";
            case CallLog.Calls.OUTGOING_TYPE:
                return "outgoing";
            case CallLog.Calls.MISSED_TYPE:
                return "missed";
            // Any call type not listed here shows with an empty second line.
            default:
                return "";
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        ((MainActivity) getActivity()).startAudioCall(numbers.get(position));
    }
}
