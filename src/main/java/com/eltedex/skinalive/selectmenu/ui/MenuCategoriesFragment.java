/*
 * Lists the services of one catalogue category and lets the user tick them into the stored order.
 * onCreateView parses the whole catalogue from prefs and keeps only the products whose category
 * name equals the category argument. Ticks live in pref products_selected: toggle rewrites that
 * JSON, and refresh reloads its product ids into selectedIds, which the adapter reads to draw each
 * checkbox. Because prefs are re-read on resume and after each tap, the list follows changes made
 * on other screens.
 */
package com.eltedex.skinalive.selectmenu.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.dto.Appointments;
import com.eltedex.skinalive.selectService.dto.ServiceListResponse;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The services of one catalogue category (argument "category") from pref products_str. Unless
 * argument "view" is "view", a tap ticks or unticks a service in pref products_selected.
 */
public class MenuCategoriesFragment extends Fragment {
    ListView listView;
    /**
     * Built once in onCreateView and never reloaded; adapter rows and click positions index into
     * it.
     */
    ArrayList<ServiceListResponse> items;
    /**
     * Product ids found in products_selected as of the last refresh.
     */
    ArrayList<String> selectedIds = new ArrayList<>();
    boolean viewOnly;

    /**
     * "category_id|name" of a catalogue product's first category, "0|Others" when it has none.
     */
    static String categoryTitle(JSONObject product) {
        try {
            // The first key the category object's iterator yields is used, then the first entry of
            // that array. For {"category":{"7":[{"category_id":"7","name":"Hair"}]}} the result is
            // "7|Hair". A missing category, an object with no keys, an empty array or a missing
            // field each throw, which gives the fallback.
            JSONObject category = product.getJSONObject("category");
            JSONObject first = category.getJSONArray(category.keys().next()).getJSONObject(0);
            return first.getString("category_id") + "|" + first.getString("name");
        } catch (Exception e) {
            return "0|Others";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menucategories_fragment, container, false);
        // getArguments must be non-null, so this fragment needs arguments. If "view" is absent,
        // viewOnly stays false.
        String category = getArguments().getString("category");
        viewOnly = "view".equalsIgnoreCase(getArguments().getString("view"));
        items = new ArrayList<>();
        try {
            // A missing products_str makes the parse throw, and the catch below then leaves items
            // empty; a failure partway keeps the products added before it.
            JSONArray data = new JSONObject(pref().getString("products_str", null)).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject product = data.getJSONObject(i);
                String title = categoryTitle(product);
                // Only the trimmed name part is compared: title "7|Hair" matches category "Hair",
                // and products with no category match "Others".
                if (!title.substring(title.indexOf("|") + 1).trim().equals(category)) {
                    continue;
                }
                // price, price_formated and tax_class_id come over under their catalogue keys
                ServiceListResponse service = new Gson().fromJson(product.toString(), ServiceListResponse.class);
                // The catalogue key id replaces whatever Gson put in product_id. A product lacking
                // id or description entry "1" throws and ends the loop.
                service.setProduct_id(product.getString("id"));
                JSONObject description = product.getJSONObject("product_description").getJSONObject("1");
                service.setServicename(description.getString("name"));
                // optString gives an empty string when there is no description, so this line never
                // throws.
                service.setServicedescription(description.optString("description"));
                items.add(service);
            }
        } catch (Exception e) {
            Log.e("Exception", "Catalogue = " + e.toString());
        }
        listView = (ListView) view.findViewById(R.id.menucategories_list);
        listView.setAdapter(new MenuAdapter());
        // In view mode no listener is set, so taps do nothing.
        if (!viewOnly) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    toggle(items.get(position));
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // YourOrderScreen may have unticked services meanwhile
        refresh();
    }

    /**
     * getActivity must be non-null, so this helper and the ones that use it work only while the
     * fragment is attached.
     */
    SharedPreferences pref() {
        return getActivity().getSharedPreferences("EltedexConsumerAppPrefs", 0);
    }

    /**
     * Always returns an object with a non-null products list. A missing pref, or JSON that parses
     * to null, gives a fresh Appointments, and a missing list becomes an empty one.
     */
    Appointments selection() {
        String json = pref().getString("products_selected", null);
        Appointments appoint = json == null ? null : new Gson().fromJson(json, Appointments.class);
        if (appoint == null) {
            appoint = new Appointments();
        }
        if (appoint.getProducts() == null) {
            appoint.setProducts(new ArrayList<ServiceListResponse>());
        }
        return appoint;
    }

    void toggle(ServiceListResponse service) {
        Appointments appoint = selection();
        ArrayList<ServiceListResponse> products = appoint.getProducts();
        boolean removed = false;
        // Matches by product id ignoring case and removes only the first match, so tapping a
        // ticked service unticks it.
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getProduct_id().equalsIgnoreCase(service.getProduct_id())) {
                products.remove(i);
                removed = true;
                break;
            }
        }
        if (!removed) {
            // The item from items itself is added, so its quantity and checked flag change in the
            // list too.
            service.setQuantity(1);
            service.setChecked(true);
            products.add(service);
        }
        appoint.setProducts(products);
        // The whole Appointments is written back, which keeps its other fields, such as an order
        // id seeded by SelectMenu.
        UtilMethods.INSTANCE.setSelectedPref(getActivity(), new Gson().toJson(appoint));
        // Ticks are redrawn from the saved pref, not from the local change.
        refresh();
    }

    void refresh() {
        // Cleared first, so unticked services drop out of the set.
        selectedIds.clear();
        for (ServiceListResponse s : selection().getProducts()) {
            selectedIds.add(s.getProduct_id());
        }
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled row; the child views are looked up on every
            // call, without a holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.menucategories_item, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.menuname);
            ImageView check = (ImageView) convertView.findViewById(R.id.checkBox);
            ServiceListResponse service = items.get(position);
            // Row text is the name, then in brackets the rs string resource and the raw price
            // string.
            name.setText(service.getServicename() + " (" + getResources().getString(R.string.rs) + " " + service.getPrice() + ")");
            if (viewOnly) {
                // Hidden rather than updated, so view mode never shows a tick.
                check.setVisibility(View.GONE);
            } else {
                check.setImageResource(selectedIds.contains(service.getProduct_id()) ? R.drawable.checkbox : R.drawable.uncheckbox);
            }
            return convertView;
        }
    }
}
