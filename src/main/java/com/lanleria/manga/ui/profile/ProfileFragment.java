package com.lanleria.manga.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lanleria.manga.R;
import com.lanleria.manga.data.SessionManager;
import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.data.model.ApiResponse;
import com.lanleria.manga.data.model.User;
import com.lanleria.manga.databinding.FragmentProfileBinding;
import com.lanleria.manga.ui.auth.LoginActivity;
import com.lanleria.manga.util.ThemeManager;
import com.lanleria.manga.work.HeartbeatWorker;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The signed-in user, theme choice, password change, title requests and sign-out. */
public class ProfileFragment extends Fragment {

    private FragmentProfileBinding b;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        b = FragmentProfileBinding.inflate(inflater, container, false);
        return b.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        showUser();
        b.btnTheme.setOnClickListener(v -> chooseTheme());
        b.btnChangePassword.setOnClickListener(v -> changePassword());
        b.btnRequest.setOnClickListener(v -> requestTitle());
        b.btnLogout.setOnClickListener(v -> logout());

        ApiClient.service(requireContext()).me().enqueue(new Callback<ApiResponse<User>>() {
            @Override public void onResponse(Call<ApiResponse<User>> c, Response<ApiResponse<User>> r) {
                if (b == null || r.body() == null || !r.body().ok || r.body().data == null) return;
                SessionManager session = SessionManager.get(requireContext());
                session.save(session.token(), r.body().data);
                showUser();
            }
            @Override public void onFailure(Call<ApiResponse<User>> c, Throwable t) { }
        });
    }

    private void showUser() {
        SessionManager session = SessionManager.get(requireContext());
        b.name.setText(session.displayName());
        b.role.setText(session.role());
    }

    private void chooseTheme() {
        // The modes are 0, 1, 2 (SYSTEM, LIGHT, DARK), so a mode is also its position in the list.
        String[] labels = {ThemeManager.label(ThemeManager.SYSTEM),
                ThemeManager.label(ThemeManager.LIGHT), ThemeManager.label(ThemeManager.DARK)};
        Context ctx = requireContext();
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.theme)
                .setSingleChoiceItems(labels, ThemeManager.getMode(ctx), (d, which) -> {
                    d.dismiss();
                    ThemeManager.setMode(ctx, which);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void changePassword() {
        EditText current = field("Current password", true);
        EditText next = field("New password", true);
        LinearLayout box = new LinearLayout(requireContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(current);
        box.addView(next);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.change_password)
                .setView(box)
                .setPositiveButton("Change", (d, w) -> {
                    String oldPw = current.getText().toString(), newPw = next.getText().toString();
                    if (oldPw.isEmpty() || newPw.isEmpty()) { toast("Fill in both passwords"); return; }
                    Map<String, Object> body = new HashMap<>();
                    body.put("old_password", oldPw);
                    body.put("new_password", newPw);
                    send(ApiClient.service(requireContext()).changePassword(body), "Password changed");
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void requestTitle() {
        EditText title = field("Title", false);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.request_title)
                .setView(title)
                .setPositiveButton("Send", (d, w) -> {
                    String t = title.getText().toString().trim();
                    if (t.isEmpty()) { toast("Enter a title"); return; }
                    Map<String, Object> body = new HashMap<>();
                    body.put("title", t);
                    send(ApiClient.service(requireContext()).requestManga(body), "Request sent");
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private EditText field(String hint, boolean password) {
        EditText e = new EditText(requireContext());
        e.setHint(hint);
        e.setInputType(InputType.TYPE_CLASS_TEXT
                | (password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));
        return e;
    }

    /** Sends a call whose reply is only ok or an error, and says which. */
    private void send(Call<ApiResponse<Object>> call, String success) {
        call.enqueue(new Callback<ApiResponse<Object>>() {
            @Override public void onResponse(Call<ApiResponse<Object>> c, Response<ApiResponse<Object>> r) {
                ApiResponse<Object> body = r.body();
                if (body != null && body.ok) toast(success);
                else toast(body != null && body.error != null ? body.error : "Failed (" + r.code() + ")");
            }
            @Override public void onFailure(Call<ApiResponse<Object>> c, Throwable t) {
                toast("Can't reach the server");
            }
        });
    }

    private void logout() {
        Activity act = requireActivity();
        // The session is cleared once the server has answered, so the request still carries the
        // token.
        ApiClient.service(act).logout().enqueue(new Callback<ApiResponse<Object>>() {
            @Override public void onResponse(Call<ApiResponse<Object>> c, Response<ApiResponse<Object>> r) { signOut(act); }
            @Override public void onFailure(Call<ApiResponse<Object>> c, Throwable t) { signOut(act); }
        });
    }

    private static void signOut(Activity act) {
        HeartbeatWorker.cancel(act);
        SessionManager.get(act).clear();
        act.startActivity(new Intent(act, LoginActivity.class));
        act.finish();
    }

    private void toast(String s) {
        if (isAdded()) Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        b = null;
    }
}
