/*
 * Shows the series library as a grid with a search box. load fetches the list from the API when
 * online. When offline, or when the request fails, it builds the list from series stored in the
 * offline DAO. Both paths fill the shared all list and then call showLoaded, which applies any
 * search text already typed. A 401 response clears the session and switches to the login screen.
 * load runs from onViewCreated, from pull-to-refresh and on every onResume.
 */
package com.lanleria.manga.ui.library;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.lanleria.manga.R;
import com.lanleria.manga.data.SessionManager;
import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.data.model.ApiResponse;
import com.lanleria.manga.data.model.MangaBrief;
import com.lanleria.manga.data.offline.DownloadedManga;
import com.lanleria.manga.data.offline.OfflineDao;
import com.lanleria.manga.data.offline.OfflineDb;
import com.lanleria.manga.databinding.FragmentLibraryBinding;
import com.lanleria.manga.ui.auth.LoginActivity;
import com.lanleria.manga.ui.detail.MangaDetailActivity;
import com.lanleria.manga.util.Connectivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LibraryFragment extends Fragment {

    private FragmentLibraryBinding b;
    private MangaAdapter adapter;
    /**
     * The unfiltered result of the last load. The adapter holds only the filtered copy, so
     * filtering never loses entries.
     */
    private final List<MangaBrief> all = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        b = FragmentLibraryBinding.inflate(inflater, container, false);
        return b.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The number of grid columns comes from a resource, so it can differ by configuration.
        int span = getResources().getInteger(R.integer.library_span);
        adapter = new MangaAdapter(this::open);
        b.recycler.setLayoutManager(new GridLayoutManager(requireContext(), span));
        b.recycler.setAdapter(adapter);

        b.swipe.setOnRefreshListener(this::load);

        b.search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int c, int d) {}
            // Each change to the search text re-filters all at once, with no delay.
            @Override public void onTextChanged(CharSequence s, int a, int c, int d) { filter(s.toString()); }
            @Override public void afterTextChanged(Editable s) {}
        });

        load();
    }

    private void open(MangaBrief m) {
        Intent i = new Intent(requireContext(), MangaDetailActivity.class);
        i.putExtra(MangaDetailActivity.EXTRA_ID, m.id);
        i.putExtra(MangaDetailActivity.EXTRA_TITLE, m.title);
        startActivity(i);
    }

    private void filter(String q) {
        // Matching is a case-insensitive substring test on a trimmed query. For example, " Sky "
        // becomes "sky" and matches "Blue Sky". Titles that are null never match, even for an
        // empty query.
        String needle = q.toLowerCase(Locale.getDefault()).trim();
        List<MangaBrief> out = new ArrayList<>();
        for (MangaBrief m : all) {
            if (m.title != null && m.title.toLowerCase(Locale.getDefault()).contains(needle)) out.add(m);
        }
        adapter.setItems(out);
    }

    /** Shows the list from the last load; text already in the search box filters it too. */
    private void showLoaded() {
        // Without search text, a copy of all is passed, so the adapter's list and all never share
        // storage.
        if (b.search.length() > 0) filter(b.search.getText().toString());
        else adapter.setItems(new ArrayList<>(all));
    }

    private void load() {
        // Offline: show the cached downloads only.
        if (!Connectivity.isOnline(requireContext())) {
            loadOffline();
            return;
        }

        // The spinner is turned off in both callbacks, and by loadOffline.
        b.swipe.setRefreshing(true);
        ApiClient.service(requireContext()).manga().enqueue(new Callback<ApiResponse<List<MangaBrief>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<MangaBrief>>> call, Response<ApiResponse<List<MangaBrief>>> resp) {
                // The response can arrive after the view is destroyed, when b is null, so nothing
                // is touched then.
                if (b == null) return;
                b.swipe.setRefreshing(false);
                // On 401 the previous list is left as it is and the session is cleared.
                if (resp.code() == 401) { forceLogout(); return; }

                ApiResponse<List<MangaBrief>> body = resp.body();
                all.clear();
                // A missing body or data gives an empty list, which shows the empty view.
                if (body != null && body.data != null) all.addAll(body.data);
                showLoaded();
                // Restores the normal empty text, because loadOffline may have set the offline
                // message before.
                b.empty.setText(R.string.no_titles);
                b.empty.setVisibility(all.isEmpty() ? View.VISIBLE : View.GONE);
                b.offlineBanner.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ApiResponse<List<MangaBrief>>> call, Throwable t) {
                if (b == null) return;
                b.swipe.setRefreshing(false);
                // Network failed → treat as offline and show downloads.
                loadOffline();
            }
        });
    }

    /** Offline mode: list every downloaded series from local storage. */
    private void loadOffline() {
        if (b == null) return;
        b.swipe.setRefreshing(false);
        OfflineDao dao = OfflineDb.dao(requireContext());
        all.clear();
        for (DownloadedManga dm : dao.allManga()) {
            MangaBrief m = new MangaBrief();
            m.id = dm.mangaId;
            m.title = dm.title;
            m.slug = dm.slug;
            m.portrait = dm.portrait;
            // The count is the number of chapters stored locally, so offline cards show downloaded
            // chapters rather than the server's total.
            m.chapterCount = dao.chapterCount(dm.mangaId);
            all.add(m);
        }
        showLoaded();
        // The text is blanked when there are titles, and the view is hidden in that case anyway.
        b.empty.setText(all.isEmpty()
                ? "You're offline and have no downloaded titles yet." : "");
        b.empty.setVisibility(all.isEmpty() ? View.VISIBLE : View.GONE);
        b.offlineBanner.setVisibility(View.VISIBLE);
    }

    private void forceLogout() {
        SessionManager.get(requireContext()).clear();
        startActivity(new Intent(requireContext(), LoginActivity.class));
        // The hosting activity is finished so Back does not return to the library after logout.
        requireActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from detail or downloads
        // screens.
        load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        b = null;
    }
}
