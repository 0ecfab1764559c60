/*
 * Lists the phone numbers stored in the device contacts. onCreate styles the title bar and creates
 * an InviteFriendManager with this activity as its old-users listener. It then finds the list
 * view, and initAdapter fills the shared phoneItems list from the contacts provider and attaches
 * the adapter to it. The listener is cleared in onDestroy. A tapped row is looked up in phoneItems
 * by its position.
 */
package com.draralor.vitaphone.activity.friends;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.friends.adapter.PhoneItemAdapter;
import com.draralor.vitaphone.activity.friends.bean.PhoneItem;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.measure.InviteFriendManager;

import java.util.ArrayList;
import java.util.List;

public class PhoneListActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener, InviteFriendManager.OldUsersInviteListener {
    /**
     * The adapter wraps this same list, so rows added by loadContacts show up once
     * notifyDataSetChanged is called.
     */
    private List<PhoneItem> phoneItems;
    private ListView listView;
    private PhoneItemAdapter adapter;

    private InviteFriendManager friendsManager;

    private void initManager() {

        friendsManager = new InviteFriendManager();

        friendsManager.setOldUsersListener(this);

    }

    private void initViews() {

        listView = (ListView) findViewById(R.id.lv_phone_list);

    }

    private void initAdapter() {
        phoneItems = new ArrayList<>();
        adapter = new PhoneItemAdapter(this, 0, phoneItems);
        listView.setAdapter(adapter);
        // Contacts are read on the main thread during onCreate; the notify call that follows shows
        // the rows that were added.
        loadContacts();
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(this);
    }

    private void loadContacts() {
        // The projection asks for the display name, the number and the row _id, and the rows are
        // sorted by ascending _id.
        String[] contactInfo = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, "_id"};
        Uri searchUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Cursor cursor = getContentResolver().query(searchUri, contactInfo, null, null, "_id ASC");

        // ContentResolver.query can return null, in which case the list simply stays empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // "display_name" and "data1" are the column names behind the DISPLAY_NAME and
                // NUMBER constants in the projection. Each phone row is one number, so a contact
                // with two numbers appears twice.
                String name = cursor.getString(cursor.getColumnIndex("display_name"));
                String number = cursor.getString(cursor.getColumnIndex("data1"));
                String id = cursor.getString(cursor.getColumnIndex("_id"));

                PhoneItem item = new PhoneItem();
                // The _id read here is the id of the phone data row, parsed into an Integer.
                item.setId(Integer.valueOf(id));
                item.setName(name);
                item.setNumber(number);
                phoneItems.add(item);
            }
            cursor.close();
        }
    }


    @Override
    public void onOldUsersInviteResult(int i, String s) {

    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_list);
        setTitle(R.string.phone_list);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);


        initManager();
        initViews();
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener keeps the manager from calling back into the destroyed activity.
        friendsManager.setOldUsersListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhoneItem item = phoneItems.get(position);
    }
}
