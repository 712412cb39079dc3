/*
 * Lists apps from the game's l field in a ListView, each row showing a title, a description and an
 * icon. onActivityCreated builds the image loader and finds the list view. Each onResume calls the
 * game's m method and then rebuilds the adapter from a freshly fetched list, and onDestroyView
 * calls the loader's a method. For each row, AppsAdapter loads the icon either by the number vd.a
 * returns or by a URL kept in the game's data. It replaces that kept URL when it is missing or
 * fails the loader's check.
 */
package com.jalvono.ftdunlim.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import c.e.b.vd;
import c.l.a.b.h.d_2;
import c.l.b.k.g_2;
import c.l.c.b.b.b_2;
import c.l.c.k;
import c.l.c.t;

import com.gia.iloveftd.R;
import com.jalvono.ftdunlim.MainActivity;
import com.jalvono.ftdunlim.template.BaseGameFragment;

import java.util.List;

/**
 * Fragment listing other apps.
 * Use the {@link MoreAppsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MoreAppsFragment extends BaseGameFragment<k, MainActivity> {
    public static final boolean TRACE_EVENTS = false;

    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    public String mParam1;
    public String mParam2;

    /**
     * Found in onActivityCreated, which runs before onResume uses it in rebiuldList.
     */
    public ListView listView;
    /**
     * Created in onActivityCreated from the application context and the game's w value, and
     * released in onDestroyView.
     */
    public g_2 imageLoadProvider;
    /**
     * The list last fetched by rebiuldList; the adapter holds the same list.
     */
    public List<c.l.b.b.a_2> apps;

    public MoreAppsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MoreAppsFragment.
     */
    public static MoreAppsFragment newInstance(String param1, String param2) {
        MoreAppsFragment fragment = new MoreAppsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getMenuId() {
        return R.id.nav_more_apps;
    }

    /**
     * Clears the old rows and installs a new adapter over a freshly fetched list, so each resume
     * shows the current list instead of changing the old adapter.
     */
    private void rebiuldList() {
        listView.removeAllViewsInLayout();
        apps = ((t) getGame().l).a(
                true, true, true
        );
        listView.setAdapter(new AppsAdapter(getContext(), apps));
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        imageLoadProvider = new d_2(getContext().getApplicationContext(), ((t) getGame().l).w);

        listView = (ListView) findViewById(R.id.promo_list);
        listView.setOnItemClickListener(new b_2(this));
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_moreapps, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any failure here is ignored, including when the loader was never created because
        // onActivityCreated did not run.
        try {
            ((d_2) imageLoadProvider).a();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getGame().m();
        rebiuldList();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Adapter over the list given at construction. getView uses the outer fragment's game and
     * image loader, so rows can only be built while the fragment has both.
     */
    public class AppsAdapter extends BaseAdapter {
        public List<c.l.b.b.a_2> apps;
        public Context context;

        public AppsAdapter(Context context, List<c.l.b.b.a_2> apps) {
            this.apps = apps;
            this.context = context;
        }

        public int getCount() {
            return apps.size();
        }

        public Object getItem(int position) {
            return apps.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list passes one; otherwise it inflates a new row with
            // no parent.
            View rowView = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_for_more_apps_list, null) : convertView;

            final TextView title = (TextView) rowView.findViewById(R.id.promo_item_title);
            final TextView desc = (TextView) rowView.findViewById(R.id.promo_item_desc);
            final ImageView iv = (ImageView) rowView.findViewById(R.id.promo_item_icon);

            c.l.b.b.a_2 app = apps.get(position);

            title.setText(app.c);
            desc.setText(app.d);

            String packageName = app.f;
            // This value is later cast to the URL cache type without a guard, so it must be of
            // that type whenever a row has a package name and vd.a returns zero.
            c.l.b.a.g_2 appData = getGame().a();

            if (packageName != null) {
                // vd.a receives the application context, the package name, the game's o() value
                // and true; the number it returns decides how the icon is loaded.
                int messageId = vd.a(context.getApplicationContext(), packageName, ((t) getGame().l).o(), true);
                // zero: load the icon from its (cached) URL
                if (messageId == 0) {
                    c.l.b.a.d_2 urlCache = (c.l.b.a.d_2) appData;
                    String cachedUrl = urlCache.a(packageName);
                    // When no URL is kept, or the loader's check on the kept one returns false,
                    // the row's own URL field e is used and written back under the package name.
                    // For example, the first row shown for a package stores e, and later showings
                    // reuse it.
                    if (cachedUrl == null || !((d_2) imageLoadProvider).a(cachedUrl)) {
                        cachedUrl = app.e;
                        urlCache.a(packageName, cachedUrl);
                    }
                    // A failure while loading from the URL is swallowed, so one bad address does
                    // not break the whole list.
                    try {
                        ((d_2) imageLoadProvider).a(c.l.a.b.h.b_2.a(cachedUrl), new c.l.a.b.h.a_2(iv));
                    } catch (Exception e) {
                        // skip
                    }
                } else {
                    ((d_2) imageLoadProvider).a(c.l.a.b.h.b_2.a(messageId), new c.l.a.b.h.a_2(iv));
                }
            } else {
                // Clears the icon for rows without a package name, because a recycled row could
                // still show an earlier row's icon.
                iv.setImageDrawable(null);
            }

            return rowView;
        }
    }


    @Override
    public void updateUiDueToPurchases() {

    }


}
