/*
 * Shows the cities of one province in a list and hands the picked city back to the hosting
 * ChooseCityActivity. A String event of the form name_id selects the province, records it and asks
 * UploadRequest for its cities behind a loading dialog. The reply arrives in onResponse, which
 * parses the cities, refreshes the list and posts their comma-joined titles on EventBus. A
 * comma-separated String event, including that post when it comes back to this subscriber,
 * replaces the displayed names directly. A row tap joins the recorded province title with the
 * tapped city's title.
 */
package com.draralor.vitaphone.activity.archives.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.friends.ChooseCityActivity;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.CityInfoBean;
import com.draralor.vitaphone.bean.ProvinceInfoBean;
import com.draralor.vitaphone.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

/**
 * @ClassName: CityFragment
 * @Description: 城市列表碎片
 */
public class CityFragment extends Fragment implements AdapterView.OnItemClickListener, ResponseCallback {

    private ListView listView;
    private CityFragment.CityAdapter adapter;
    /**
     * Parsed cities from the last successful reply. onItemClick indexes into this list by row
     * position, so it has to stay in the same order as cityNames.
     */
    private List<CityInfoBean> cities = new ArrayList<CityInfoBean>();
    /**
     * Labels the adapter actually shows. Each update assigns a new list and then calls
     * notifyDataSetChanged, because the adapter reads this field on every call.
     */
    private List<String> cityNames = new ArrayList<String>();
    private ChooseCityActivity chooseActivity;

    /**
     * Set only by a name_id event. onItemClick reads its title, so a province event has to arrive
     * before a row can be tapped.
     */
    private ProvinceInfoBean selectedProvince;
    private UploadRequest presenter;
    /**
     * Comma-joined city titles from the last successful reply, rebuilt on each one.
     */
    private StringBuffer cityTitles;

    /**
     * Passes the result straight to the host activity's returnResult.
     */
    private void selectCity(String name, String abb) {
        chooseActivity.returnResult(name, abb);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_city_list, container, false);
    }

    /**
     * The hosting activity must be a ChooseCityActivity, or the cast fails. This registers with
     * EventBus.getDefault(), and onDestroy() unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        presenter = new UploadRequest(this);
        chooseActivity = (ChooseCityActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is looked up through the activity's view tree rather than the fragment's own
        // root, so it has to be reachable from there once the activity exists.
        listView = (ListView) getActivity().findViewById(R.id.lv_city);
        adapter = new CityFragment.CityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msg) {
        if (msg == null) return;
        // An underscore without a comma marks a province event. For example, "Hebei_3" splits into
        // title "Hebei" and id 3. The part after the underscore must parse as an int.
        if (msg.contains("_") && !msg.contains(",")) {
            String[] strs = msg.split("_");
            selectedProvince = new ProvinceInfoBean(Integer.parseInt(strs[1]), strs[0]);
            presenter.getCity(Integer.parseInt(strs[1]), strs[0]);
            DialogUtils.showLoadingDialog(getContext(), getContext().getString(R.string.public_wait_please), false);
        } else if (msg.contains(",") && !msg.contains("_")) {
            cityNames = new ArrayList<>();
            String[] strs = msg.split(",");
            for (int i = 0; i < strs.length; i++) {
                cityNames.add(strs[i]);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResponse(int statusCode, Object response, int responseTag, int requestTag) {
        // Replies for other requests share this callback and are ignored here.
        if (responseTag == R.string.get_city) {
            DialogUtils.dismissLoadingDialog();
            if (statusCode == 0) {
                cities = new ArrayList<>();
                cityNames = new ArrayList<>();
                // Entries that fail to parse are skipped silently, so cities and cityNames hold
                // only the entries that succeeded and stay index-aligned.
                JSONArray cityJsons = (JSONArray) response;
                cityTitles = new StringBuffer();
                for (int i = 0; i < cityJsons.length(); i++) {
                    try {
                        CityInfoBean city = CityInfoBean.createFromJSONObject(cityJsons.getJSONObject(i));
                        cities.add(city);
                        cityNames.add(city.getTitle());
                        // Titles are joined with a trailing comma. Cities A and B give "A,B,"
                        // before the trim below makes it "A,B".
                        cityTitles.append(city.getTitle() + ",");
                    } catch (Exception e) {

                    }
                }
                // drop the trailing separator
                if (cityTitles.length() > 0) {
                    cityTitles.delete(cityTitles.length() - 1, cityTitles.length());
                }
                if (cityTitles.length() > 0) {
                    // This fragment receives its own post. With two or more cities the string
                    // holds a comma, so unless a title contains an underscore it rebuilds
                    // cityNames from the same titles.
                    EventBus.getDefault().post(cityTitles.toString());
                }
                adapter.notifyDataSetChanged();
            } else {
                // On failure the list is cleared, so a previous province's cities no longer show.
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(getContext(), "获取省市信息失败");
                cityNames = new ArrayList<>();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The result has the form "province,city", for example "Hebei,Shijiazhuang", and is passed
        // with no abbreviation.
        selectCity(selectedProvince.getTitle() + "," + cities.get(position).getTitle(), null);
    }

    /**
     * Caches the row's text view so recycled rows skip findViewById.
     */
    private class ProvinceHolder {
        private TextView nameView;

        public ProvinceHolder(View container) {
            nameView = (TextView) container.findViewById(R.id.tv_province);
        }
    }

    /**
     * Every method reads the current cityNames field, so a swapped list is picked up on the next
     * notifyDataSetChanged.
     */
    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cityNames.size();
        }

        @Override
        public Object getItem(int position) {
            return cityNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityFragment.ProvinceHolder holder = null;
            // A null convertView means no row can be recycled, so one is inflated and its holder
            // is stored as the tag. Recycled rows reuse that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_province_city, null);
                holder = new CityFragment.ProvinceHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CityFragment.ProvinceHolder) convertView.getTag();
            }

            holder.nameView.setText(cityNames.get(position));
            return convertView;
        }
    }
}
