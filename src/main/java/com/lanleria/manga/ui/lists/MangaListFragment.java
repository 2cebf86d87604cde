/*
 * Loads one of two server lists of manga briefs into a grid, picked by the type argument, and
 * opens the detail screen for a tapped item. newInstance stores the type in the fragment arguments
 * and onViewCreated reads it back and wires up the grid. load fetches the list on create, on every
 * resume and on each swipe-to-refresh. The binding exists only between onCreateView and
 * onDestroyView, so the asynchronous callbacks check it before touching any view.
 */
package com.lanleria.manga.ui.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.lanleria.manga.R;
import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.data.api.ApiService;
import com.lanleria.manga.data.model.ApiResponse;
import com.lanleria.manga.data.model.MangaBrief;
import com.lanleria.manga.databinding.FragmentGridBinding;
import com.lanleria.manga.ui.detail.MangaDetailActivity;
import com.lanleria.manga.ui.library.MangaAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Grid fragment showing either the favorites or the readlist. */
public class MangaListFragment extends Fragment {

    /**
     * Any type other than FAVORITES is treated as the readlist, both in the headings and in the
     * API call.
     */
    public static final String FAVORITES = "favorites";
    public static final String READLIST = "readlist";
    private static final String ARG_TYPE = "type";

    /**
     * Stays favorites when the arguments are missing or lack the key.
     */
    private String type = FAVORITES;
    private FragmentGridBinding binding;
    private MangaAdapter adapter;

    /**
     * Keeping the type in the arguments rather than a field lets it survive the system recreating
     * the fragment.
     */
    public static MangaListFragment newInstance(String type) {
        MangaListFragment f = new MangaListFragment();
        Bundle b = new Bundle();
        b.putString(ARG_TYPE, type);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        binding = FragmentGridBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        if (getArguments() != null) type = getArguments().getString(ARG_TYPE, FAVORITES);

        boolean fav = FAVORITES.equals(type);
        binding.heading.setText(fav ? R.string.favorites : R.string.readlist);
        binding.empty.setText(fav ? R.string.no_favorites : R.string.no_readlist);

        // The column count comes from a resource integer, so it can differ per screen
        // configuration.
        int span = getResources().getInteger(R.integer.library_span);
        adapter = new MangaAdapter(this::open);
        binding.recycler.setLayoutManager(new GridLayoutManager(requireContext(), span));
        binding.recycler.setAdapter(adapter);
        binding.swipe.setOnRefreshListener(this::load);

        load();
    }

    private void open(MangaBrief m) {
        Intent i = new Intent(requireContext(), MangaDetailActivity.class);
        i.putExtra(MangaDetailActivity.EXTRA_ID, m.id);
        i.putExtra(MangaDetailActivity.EXTRA_TITLE, m.title);
        startActivity(i);
    }

    private void load() {
        // The spinner shows for automatic loads as well as swipes, and both callback paths turn it
        // off.
        binding.swipe.setRefreshing(true);
        ApiService api = ApiClient.service(requireContext());
        Call<ApiResponse<List<MangaBrief>>> call =
                FAVORITES.equals(type) ? api.favorites() : api.readlist();
        call.enqueue(new Callback<ApiResponse<List<MangaBrief>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<MangaBrief>>> c,
                                   Response<ApiResponse<List<MangaBrief>>> resp) {
                // The answer can arrive after onDestroyView has cleared the binding, and touching
                // views then would throw a NullPointerException.
                if (binding == null) return;
                binding.swipe.setRefreshing(false);
                ApiResponse<List<MangaBrief>> body = resp.body();
                // An unsuccessful response, or one without data, is shown as an empty list, so the
                // empty message appears instead of stale items.
                List<MangaBrief> list = (body != null && body.data != null) ? body.data : new ArrayList<>();
                adapter.setItems(list);
                // Puts back this type's empty text, since an earlier failure may have replaced it
                // with the offline message.
                binding.empty.setText(FAVORITES.equals(type) ? R.string.no_favorites : R.string.no_readlist);
                binding.empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
            @Override
            public void onFailure(Call<ApiResponse<List<MangaBrief>>> c, Throwable t) {
                if (binding == null) return;
                binding.swipe.setRefreshing(false);
                // Clears the items so stale entries don't sit under the offline message.
                adapter.setItems(new ArrayList<>());
                // This replaces the empty text until a later load answers.
                binding.empty.setText("You're offline. Connect to see this list.");
                binding.empty.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
