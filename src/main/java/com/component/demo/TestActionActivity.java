/*
 * Shows the user-login layout and nothing else; no views are bound and no state is kept beyond
 * what the base activity restores.
 */
package com.component.demo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.syteza.ngaridoctor.nnzhys.R;

public class TestActionActivity extends AppCompatActivity {
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_login);
  }
}
