/*
 * Shows every phone-number row of the device contacts as a multi-choice list and stores the
 * checked ones in the Contact_Filter table. onCreate loads names and phones into two parallel
 * lists, builds one display row per pair and binds them to the ListView. The toolbar's right title
 * runs addChecked, which compares the checked positions with numbers already in the table and
 * inserts only the new ones. It then refreshes Constant's filter list and closes the screen.
 */
package com.sylero.evidence.homepage.activity.callsetting;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.database.Contact_Filter;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.view.SimpleToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the phone's contacts; the checked ones are added to the no-record list (Contact_Filter),
 * which CallFilterContactActivity shows when this screen closes.
 */
public class ContactsActivity extends EBaseActivity {
    private ListView listView;
    /**
     * names and phones are parallel lists: index i of both describes list row i. addChecked relies
     * on this to map checked positions back to numbers.
     */
    private List<String> names = new ArrayList<>();
    private List<String> phones = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        SimpleToolbar toolbar = findViewById(R.id.simple_toolbar);
        toolbar.setMainTitle("选择联系人");
        toolbar.setmTxtLeftTitleVisibility(View.VISIBLE);
        toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setmCheckboxVisibility(View.GONE);
        toolbar.setRightTitleVisibility(View.VISIBLE);
        toolbar.setRightTitleText("添加");
        toolbar.setRightTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChecked();
            }
        });

        listView = findViewById(R.id.contacts_list);
        listView.setEmptyView(findViewById(R.id.contacts_empty));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Must run before the rows are built. If the query fails or returns nothing, the lists
        // stay empty and the empty view shows.
        loadContacts();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            rows.add(names.get(i) + "  " + phones.get(i));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
    }

    private void loadContacts() {
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = null;
        try {
            // Rows come from the phone data table sorted by display name, so a contact with
            // several numbers gives one row per number.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            while (cursor != null && cursor.moveToNext()) {
                String phone = cursor.getString(1);
                // A row without a number is skipped entirely, which keeps names and phones the
                // same length. A missing name becomes an empty string instead.
                if (phone == null) continue;
                names.add(cursor.getString(0) == null ? "" : cursor.getString(0));
                phones.add(phone);
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "请允许读取联系人", Toast.LENGTH_SHORT).show();
        } finally {
            // Closed in finally, so the cursor is released even when reading rows throws.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Numbers already on the list are not added twice.
     */
    private void addChecked() {
        List<String> existing = new ArrayList<>();
        // Stored numbers are compared as exact text, so the same number written differently, for
        // example with spaces, counts as new.
        for (Contact_Filter filter : EDatabaseHelper.getInstance().getContactData("select * from Contact_Filter")) {
            existing.add(filter.getPhoneNo());
        }
        // Positions map directly onto indices of phones because the adapter rows were built in the
        // same order.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        int added = 0;
        for (int i = 0; i < phones.size(); i++) {
            if (checked.get(i) && !existing.contains(phones.get(i))) {
                HashMap<String, Object> values = new HashMap<>();
                values.put("name", names.get(i));
                values.put("phoneno", phones.get(i));
                EDatabaseHelper.getInstance().insertData("Contact_Filter", values);
                // Added to existing so that a number appearing twice in the contacts is inserted
                // only once per call.
                existing.add(phones.get(i));
                added++;
            }
        }
        // Zero covers two cases: nothing was checked, or every checked number was already on the
        // list. In both the screen stays open.
        if (added == 0) {
            Toast.makeText(this, "请选择要添加的联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        // Runs once, after all inserts of this call, and only when at least one row was added.
        Constant.updateContactFilterList();
        Toast.makeText(this, "已添加" + added + "个联系人", Toast.LENGTH_SHORT).show();
        finish();
    }
}
