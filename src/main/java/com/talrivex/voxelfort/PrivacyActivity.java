/*
 * Gates entry to the game behind a one-time consent dialog. onCreate checks for a marker file in
 * internal storage and either launches the game activity directly or shows a dialog that cannot be
 * cancelled. Agreeing writes the marker and launches; declining closes the task's activities. The
 * neutral button opens a web page, and onResume re-shows the dialog when the user returns without
 * having agreed.
 */
package com.talrivex.voxelfort;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

public class PrivacyActivity extends Activity implements DialogInterface.OnClickListener {
    /**
     * Set by launch so onResume does not ask again in this session, even when writing the marker
     * failed.
     */
    private boolean launched = false;
    private int which = -1;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (flagFile().exists()) {
            launch();
            return;
        }
        showDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-shows only if there is no agreement and no visible dialog, so a second dialog is
        // never stacked on the first.
        if (!launched && !flagFile().exists() && (dialog == null || !dialog.isShowing())) showDialog();
    }

    private File flagFile() {
        return new File(getFilesDir(), "privacy_ok.txt");
    }

    private void showDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("隐私政策");
        b.setMessage("在进入游戏前,请阅读并同意《隐私政策》。\n\n"
            + "要点:本游戏无账号体系、无内购、无第三方 SDK(无广告/无统计/无推送)。"
            + "你的游戏进度与设置仅保存在设备本地,卸载即删除。"
            + "游戏引擎在运行中会读取设备基础信息(型号/系统版本)用于稳定运行。"
            + "含联机功能的版本仅在你主动使用联机时与游戏服务器通信"
            + "(传输你自拟的昵称与对局数据)。");
        // Back presses and outside taps cannot dismiss it, so the user must pick a button.
        b.setCancelable(false);
        b.setPositiveButton("同意并进入游戏", this);
        b.setNegativeButton("不同意,退出", this);
        b.setNeutralButton("查看完整政策", this);
        dialog = b.show();
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try (FileOutputStream fos = openFileOutput("privacy_ok.txt", MODE_PRIVATE)) {
                fos.write("1".getBytes());
            } catch (Exception e) {
                // 写标记失败也放行本次,下次会再询问。
            }
            launch();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Closes this activity and every activity below it with the same affinity.
            finishAffinity();
        } else if (which == DialogInterface.BUTTON_NEUTRAL) { // 查看政策:打开网页后保持本页(再次返回仍显示本页)
            try {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://game-site.example/privacy.html"));
                startActivity(it);
            } catch (Exception e) {
                // No app opens the link and no resume follows: show the dialog again.
                showDialog();
            }
        }
    }

    private void launch() {
        launched = true;
        Intent it = new Intent();
        // The target is started by explicit class name, so it needs no intent filter.
        it.setClassName("com.torvarex.voxelfort", "com.unity3d.player.UnityPlayerActivity");
        startActivity(it);
        // Removes this screen so that pressing back in the game does not return to the dialog.
        finish();
    }
}
