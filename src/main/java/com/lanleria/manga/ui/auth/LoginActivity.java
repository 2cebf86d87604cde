package com.lanleria.manga.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanleria.manga.data.SessionManager;
import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.data.model.ApiResponse;
import com.lanleria.manga.data.model.LoginResult;
import com.lanleria.manga.databinding.ActivityLoginBinding;
import com.lanleria.manga.ui.HomeActivity;
import com.lanleria.manga.util.InsetsUtil;
import com.lanleria.manga.work.HeartbeatWorker;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private ActivityLoginBinding b;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(b.getRoot());
        InsetsUtil.padTopBottom(b.getRoot());
        b.btnLogin.setOnClickListener(v -> login());
    }

    private void login() {
        String username = b.inputUsername.getText().toString().trim();
        String password = b.inputPassword.getText().toString();
        // Nothing is sent until both fields are filled.
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Enter your username and password", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("username", username);
        body.put("password", password);
        setBusy(true);
        ApiClient.service(this).login(body).enqueue(new Callback<ApiResponse<LoginResult>>() {
            @Override
            public void onResponse(Call<ApiResponse<LoginResult>> c, Response<ApiResponse<LoginResult>> r) {
                setBusy(false);
                ApiResponse<LoginResult> res = r.body();
                if (res == null || !res.ok || res.data == null || res.data.token == null) {
                    String error = res != null && res.error != null ? res.error : "Sign in failed (" + r.code() + ")";
                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
                    return;
                }
                SessionManager.get(LoginActivity.this).save(res.data.token, res.data.user);
                HeartbeatWorker.pingNow(LoginActivity.this);
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                finish();
            }

            @Override
            public void onFailure(Call<ApiResponse<LoginResult>> c, Throwable t) {
                setBusy(false);
                Toast.makeText(LoginActivity.this, "Can't reach the server. Check your connection.",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setBusy(boolean busy) {
        b.progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        b.btnLogin.setEnabled(!busy);
    }
}
