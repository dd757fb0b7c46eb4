/*
 * Lets the user pick a region in up to four taps, through the levels prov, stat, dist and sub,
 * from a tree parsed out of a JSON string kept in SharedPreferences, and hands the picked names
 * back to the caller. onCreate parses the tree with loadCityInfo and shows the top level. Each tap
 * records the tapped name in addr, moves the awaiting* flags one level on and asks loadItems for
 * the children of the tapped row. RegionAdapter draws the shared items list, so each tap replaces
 * that list and installs a fresh adapter. When a level has no children, or the fourth tap arrives,
 * the activity sets result code 5 with addr under "newaddr" and finishes.
 */
package com.elvimex.icheck.addr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.Addr;
import com.elvimex.icheck.entity.CityInfo;
import com.elvimex.icheck.entity.Dist;
import com.elvimex.icheck.entity.Prov;
import com.elvimex.icheck.entity.Stat;
import com.elvimex.icheck.util.PrefKeys;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeizhiActivity extends Activity {
    /**
     * Names shown in the list right now. RegionAdapter reads this list in every getCount and
     * getView call, and each tap swaps in the next level's names before the adapter is reset.
     */
    List<String> items;
    /**
     * From onCreate on, exactly one of these four flags is true. It tells which level the next tap
     * loads: stat first, then dist, then sub. awaitingEnd means the next tap only finishes.
     */
    Boolean awaitingStat = false;
    Boolean awaitingDist = false;
    Boolean awaitingSub = false;
    Boolean awaitingEnd = false;
    /**
     * Counts taps: tap 1 fills prov, tap 2 stat, tap 3 dist and tap 4 subdist, because each tap
     * moves exactly one level down.
     */
    int clickCount = 0;
    /**
     * Filled one level per tap and returned under the extra key "newaddr". Levels that are never
     * reached stay null.
     */
    Addr addr;
    /**
     * Row positions saved by loadItems so that later levels can walk back down the tree from the
     * root.
     */
    int provIndex;
    int statIndex;

    /** Layout of the Title header. Click to go back*/
    LinearLayout backLayout;
    /** TextView of the Header */
    TextView titleHeader;

    public static int unsetIndex = -1;

    /**
     * Tree parsed once in onCreate. The row positions of every list index into it directly.
     */
    private CityInfo cityInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_weizhi);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleHeader = (TextView) findViewById(R.id.tv_title_header);
        titleHeader.setText(R.string.str_selectcity);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The tree must be parsed before the first loadItems call, because loadItems reads it.
        loadCityInfo();
        items = loadItems(0, "prov");
        // The first list is the top level, so the next tap opens the children of the tapped prov
        // row.
        awaitingStat = true;
        ListView lv = (ListView) findViewById(R.id.weizhilv);
        RegionAdapter adapter = new RegionAdapter(this);
        lv.setAdapter(adapter);
        addr = new Addr();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The name is read from the row's own TextView because RegionAdapter.getItem
                // returns null.
                TextView tv = (TextView) view.findViewById(R.id.tv_home_weizhi_textview);
                clickCount ++;
                if (clickCount == 1)
                    addr.setProv(tv.getText() + "");
                if (clickCount == 2)
                    addr.setStat(tv.getText() + "");
                if (clickCount == 3)
                    addr.setDist(tv.getText() + "");
                if (clickCount == 4)
                    addr.setSubdist(tv.getText() + "");
                // The intent is prepared on every tap but only passed to setResult when the walk
                // ends. By then addr already holds this tap's name.
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("newaddr", addr);
                intent.putExtras(bundle);
                if (awaitingStat) {
                    // The row position indexes cityInfo directly because each list is
                    // built in the same order as the tree.
                    items = loadItems(position, "stat");
                    awaitingStat = false;
                    awaitingDist = true;
                    // A row with no children ends the walk early. For example, a prov entry with
                    // an empty stateList returns addr with only prov set.
                    if (items.size() ==0) {
                        setResult(5, intent);
                        finish();
                    }
                } else if (awaitingDist) {
                    items = loadItems(position, "dist");
                    awaitingDist = false;
                    awaitingSub = true;
                    if (items.size() ==0) {
                        setResult(5, intent);
                        finish();
                    }
                } else if (awaitingSub) {
                    awaitingSub = false;
                    items = loadItems(position, "sub");
                    // The sub list is the last level, so the following tap takes the awaitingEnd
                    // branch and finishes.
                    awaitingEnd = true;
                    if (items.size() ==0) {
                        setResult(5, intent);
                        finish();
                    }
                } else if (awaitingEnd) {
                    // Fourth tap: the subdist just set completes addr.
                    setResult(5, intent);
                    finish();
                }
                // A new adapter is installed so that the list re-reads items. This also runs after
                // finish(), which only schedules the close.
                ListView lv = (ListView) findViewById(R.id.weizhilv);
                RegionAdapter adapter= new RegionAdapter(WeizhiActivity.this);
                lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the names for one level. "prov" ignores position, "stat" stores it as provIndex, "dist"
     * stores it as statIndex, and "sub" uses both stored indexes with position as the district.
     * Example: tapping rows 2, 0 and 5 makes "sub" list prov 2, stat 0, dist 5.
     */
    private List<String> loadItems(int position, String level) {
        List<String> list = new ArrayList<String>();
        if (level == "prov") {
            for (int i=0; i<cityInfo.getProvNamelist().size(); i++) {
                list.add(cityInfo.getProvNamelist().get(i).getProvName());
            }
        }
        if (level == "stat") {
            provIndex = position;
            for (int i=0; i<cityInfo.getProvNamelist().get(position).getStatlist().size(); i++) {
                list.add(cityInfo.getProvNamelist().get(position).getStatlist().get(i).getStatName());
            }
        }
        if (level == "dist") {
            statIndex = position;
            // This uses the provIndex saved by the earlier "stat" call, so the levels must be
            // loaded in the order prov, stat, dist, sub.
            for (int i=0; i<cityInfo.getProvNamelist().get(provIndex).getStatlist().get(position).getDistlist().size(); i++) {
                list.add(cityInfo.getProvNamelist().get(provIndex).getStatlist().get(position).getDistlist().get(i).getDistName());
            }
        }
        if (level == "sub") {
            for (int i=0; i<cityInfo.getProvNamelist().get(provIndex).getStatlist().get(statIndex).getDistlist().get(position).getSubdNames().size(); i++) {
                list.add(cityInfo.getProvNamelist().get(provIndex).getStatlist().get(statIndex).getDistlist().get(position).getSubdNames().get(i));
            }
        }
        return list;
    }

    /**
     * Parses the stored JSON {version, content:[{provName, stateList:[{stateName,
     * distList:[{distName, subdistList:[names]}]}]}]} into Prov, Stat and Dist objects. Each array
     * keeps its order, so list row positions match tree indexes.
     */
    private void loadCityInfo() {
        SharedPreferences sharedpreferences;
        sharedpreferences = getSharedPreferences(PrefKeys.prefsLoginInfo, MODE_PRIVATE);
        // With no stored string, the default "0" is not a JSON object, so the constructor throws
        // and the catch leaves cityInfo unfilled.
        String infostr = sharedpreferences.getString(PrefKeys.addrStringKey, "0");
        cityInfo = new CityInfo();
        try {
            JSONObject infostrobj = new JSONObject(infostr);
            String version = infostrobj.getString("version");
            JSONArray provlist = infostrobj.getJSONArray("content");
            List<Prov> provNamelist = new ArrayList<Prov>();
            for (int i=0; i<provlist.length(); i++) {
                JSONObject prov = provlist.getJSONObject(i);
                String provName = prov.getString("provName");
                Prov provobj = new Prov();
                provobj.setProvName(provName);
                JSONArray stateList = prov.getJSONArray("stateList");
                List<Stat> statlist = new ArrayList<Stat>();
                for (int j=0; j<stateList.length(); j++) {
                    JSONObject state = stateList.getJSONObject(j);
                    String stateName = state.getString("stateName");
                    Stat statobj = new Stat();
                    statobj.setStatName(stateName);
                    JSONArray distlist = state.getJSONArray("distList");
                    List<Dist> statdistlist = new ArrayList<Dist>();
                    for (int k=0; k<distlist.length(); k++) {
                        JSONObject dist = distlist.getJSONObject(k);
                        String distName = dist.getString("distName");
                        Dist distobj = new Dist();
                        distobj.setDistName(distName);
                        JSONArray subdlist = dist.getJSONArray("subdistList");
                        List<String> subdNames = new ArrayList<String>();
                        for (int l=0; l<subdlist.length(); l++) {
                            String subd = subdlist.getString(l);
                            subdNames.add(subd);
                        }
                        distobj.setSubdNames(subdNames);
                        statdistlist.add(distobj);
                    }
                    statobj.setDistlist(statdistlist);
                    statlist.add(statobj);
                }
                provobj.setStatlist(statlist);
                provNamelist.add(provobj);
            }
            // Version and list are stored only after the whole tree has parsed. A missing key or a
            // wrong type anywhere leaves both unset rather than leaving a partial tree.
            cityInfo.setVersion(version);
            cityInfo.setProvNamelist(provNamelist);
        } catch (Exception e) {

        }
    }

    /**
     * Draws the activity's current items, one row per name. It keeps no data of its own, which is
     * why a new instance shows the new level.
     */
    public class RegionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public RegionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as a tag, so only new rows inflate the
            // layout and look up the TextView.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.home_weizhi_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.label = (TextView) convertView
                        .findViewById(R.id.tv_home_weizhi_textview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.label.setText(items.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView label;
        }
    }
}
