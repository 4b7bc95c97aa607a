/*
 * Lets the doctor draw on a captured record image and upload the result. initData decodes the
 * screenshot named by "file_name" from the edit_case directory as the canvas background. It then
 * builds editEmr with id 0 and loads the saved bookmark list into HistoryBar, whose newRecord
 * mirrors that fresh record. The bottom bar switches drawing modes and toggles the history panel.
 * Top-bar undo and redo move HistoryEntry objects between GraffitiView's undoStack and redoStack,
 * applying or reversing each change. Submit renders the view to a JPEG, uploads it and inserts or
 * replaces the record in the history list. Picking a history item resets editEmr and the canvas,
 * using either a local file or a downloaded image.
 */
package com.tortalix.business.patientinfo.activity.emr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.EditEMR;
import com.tortalix.business.patientinfo.widget.emr.edit.BottomBar;
import com.tortalix.business.patientinfo.widget.emr.edit.HistoryBar;
import com.tortalix.business.patientinfo.widget.emr.edit.TopBar;
import com.tortalix.business.patientinfo.widget.emr.graffti.ArrowMark;
import com.tortalix.business.patientinfo.widget.emr.graffti.GraffitiView;
import com.tortalix.business.patientinfo.widget.emr.graffti.HistoryEntry;
import com.tortalix.business.patientinfo.widget.emr.graffti.RectMark;
import com.tortalix.business.patientinfo.widget.emr.graffti.TextItem;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.http.RequestParams;
import com.tortalix.lib.common.imageloader.ImageLoader;
import com.tortalix.lib.common.log.L;
import com.tortalix.lib.common.util.BitmapUtil;
import com.tortalix.lib.common.util.DateUtil;
import com.tortalix.lib.common.util.FileUtil;
import com.tortalix.lib.common.util.JSON;

import org.json.JSONObject;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import lombok.SneakyThrows;

/**
 * 电子病历图形编辑
 */
public class EditEMRActivity extends BaseActivity {
    private LinearLayoutCompat historyBarLayout;
    HistoryBar historyBar;
    private GraffitiView graffitiView;

    /**
     * Also reused as the file of every editEmr rebuilt by a history selection.
     */
    private String fileName;      // 渲染后的电子病历图片的文件名
    /**
     * The record the next submit uploads as; id 0 marks a new one, and after the first upload it
     * holds the server-returned id.
     */
    EditEMR editEmr;

    @Override
    protected int layoutResource() {
        return com.tortalix.business.patientinfo.R.layout.patientinfo_activity_edit_emr;
    }

    @Override
    protected void initView() {
        TopBar topBar = (TopBar) findViewById(com.tortalix.business.patientinfo.R.id.top_bar);
        BottomBar bottomBar = (BottomBar) findViewById(com.tortalix.business.patientinfo.R.id.bottom_bar);
        historyBarLayout = (LinearLayoutCompat) findViewById(R.id.ll_history_bar);
        historyBar = (HistoryBar) findViewById(R.id.history_bar);
        graffitiView = (GraffitiView) findViewById(R.id.gv);

        // 绘制操作部分
        bottomBar.setModeSelectListener(new BottomBar.ModeSelectListener() {
            @Override
            public void onModeSelected(int oldMode, int newMode) {
                // Only a real mode change reaches the canvas, so tapping the current mode again
                // does not reset it.
                if (oldMode != newMode)
                    graffitiView.setCurMode(newMode);
                // Mode 1 flips the history panel between shown and hidden on each tap; any other
                // mode hides it.
                if (newMode == 1) {  // 历史记录按钮单独处理
                    historyBarLayout.setVisibility(historyBarLayout.getVisibility() == View.GONE ?
                            View.VISIBLE : View.GONE);
                } else
                    historyBarLayout.setVisibility(View.GONE);
            }
        });
        topBar.setActionListener(new TopBar.ActionListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onSubmit() {
                GraffitiView v = graffitiView;
                // Random UUID with underscores instead of dashes, then "_", the current epoch
                // milliseconds and ".jpg", so repeated submits never reuse a name.
                String fileName = UUID.randomUUID().toString().replace("-", "_")
                        + "_" + new Date().getTime() + ".jpg";
                // The bitmap matches the view's current size, and draw() copies the background
                // together with all marks; a view not yet laid out has size 0, which createBitmap
                // rejects.
                Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(bitmap));
                // 保存图片到本地
                BitmapUtil.saveBitmap(bitmap,
                        FileUtil.getDir(v.getContext(), "/edit_case/"),
                        fileName
                );

                // The record now points at the annotated JPEG instead of the original screenshot.
                editEmr.setFile(fileName);
                // 上传图片
                String url = GlobalCache.getHost(EditEMRActivity.this) + "/attatchment/upload" +
                        "?$name=emr" + "&xh=" + editEmr.getId() +
                        "&patid=" + editEmr.getPatid() + "&emrid=" + editEmr.getEmr_id() +
                        "&ysdm=" + GlobalCache.getLoginUser(EditEMRActivity.this).getId() +
                        "&cjrq=" + DateUtil.dateFormat(new Date(), "yyyyMMddHH:mm:ss");
                String photoName = fileName;
                // Reopens the JPEG just written, using the same directory and name.
                File photo = new File(FileUtil.getDir(EditEMRActivity.this, "/edit_case/"), photoName);
                HttpRequestManager.postFile(url, new RequestParams(), photo,
                        new DResponseHandler(EditEMRActivity.this, true, "正在提交") {
                  @Override
                    protected void onSuccessContentParse(JSONObject content) {
                      // The response data is a list of integers whose first element is the stored
                      // record's id; an empty list makes get(0) throw.
                      List<Integer> ids = JSON.parseArray(content, "data", Integer.class);
                      int result = ids.get(0);
                      // Only a new record takes the returned id; a record already chosen from
                      // history keeps its own id.
                      if (editEmr.getId() == 0) editEmr.setId(result);
                      HistoryBar bar = historyBar;
                      EditEMR emr = editEmr;
                      // 已有同id的记录则替换，否则追加
                      int index = -1;
                      // Linear scan by id; if several items match, the last index wins.
                      for (int i = 0; i < bar.history.size(); i++) {
                          if (emr.getId() == bar.history.get(i).getId()) index = i;
                      }
                      if (index == -1) {
                          bar.history.add(emr);
                      } else {
                          bar.history.set(index, emr);
                      }
                      bar.adapter.notifyDataSetChanged();
                      bar.adapter.notifyDataSetChanged();
                      // Selecting newRecord as new rebuilds editEmr with id 0, reloads the
                      // original screenshot and clears all marks, so the next drawing starts fresh
                      // while the uploaded record stays in the list.
                      if (bar.historySelectListener != null) {
                          bar.historySelectListener.onHistorySelected(bar.newRecord, true);
                      }
                      showShortToast("上传成功！");
                  }
                });
            }

            @Override
            public void onGoBack() {
                GraffitiView view = graffitiView;
                // Takes the most recent change; an empty stack makes undo do nothing.
                HistoryEntry entry = view.undoStack.pollLast();
                if (entry != null) {
                    // Types 1, 2, 6 and 7 undo an added path, text, rectangle or arrow by removing
                    // it, but only when it is still the last item in its list; otherwise the
                    // method returns and the entry, already polled, is lost from both stacks.
                    if (entry.type == 1) {
                        Path path = view.paths.peekLast();
                        if (path == null || path != entry.target) {
                            return;
                        }
                        view.paths.pollLast();
                        view.invalidate();
                    } else if (entry.type == 2) {
                        TextItem item = view.texts.peekLast();
                        if (item == null || item != entry.target) {
                            return;
                        }
                        view.texts.pollLast();
                        view.invalidate();
                    } else if (entry.type == 3) {
                        if (!(entry.target instanceof TextItem)) {
                            return;
                        }
                        TextItem item = (TextItem) entry.target;
                        // Swap: the saved point is copied, the item's current position is written
                        // into the entry, and the item moves to the saved point, so the same entry
                        // can reverse the swap on redo.
                        Point point = new Point(entry.point);
                        entry.point.set(item.position.x, item.position.y);
                        item.moveTo(point, view.getWidth(), view.getHeight(), view.textPaint);
                        view.invalidate();
                    } else if (entry.type == 4) {
                        if (!(entry.target instanceof TextItem)) {
                            return;
                        }
                        TextItem item = (TextItem) entry.target;
                        // The removed text is put back at its saved position and appended to the
                        // end of the text list.
                        item.moveTo(entry.point, view.getWidth(), view.getHeight(), view.textPaint);
                        view.texts.add(item);
                        view.invalidate();
                    } else if (entry.type == 5) {
                        if (!(entry.target instanceof TextItem)) {
                            return;
                        }
                        TextItem item = (TextItem) entry.target;
                        String text = entry.text;
                        // Same swap idea as the move: the entry keeps the current text, and the
                        // item gets the older text back.
                        entry.text = item.text;
                        item.setText(text, view.getWidth(), view.getHeight(), view.textPaint);
                        view.invalidate();
                    } else if (entry.type == 6) {
                        RectMark mark = view.rects.peekLast();
                        if (mark == null || mark != entry.target) {
                            return;
                        }
                        view.rects.pollLast();
                        view.invalidate();
                    } else if (entry.type == 7) {
                        ArrowMark mark = view.arrows.peekLast();
                        if (mark == null || mark != entry.target) {
                            return;
                        }
                        view.arrows.pollLast();
                        view.invalidate();
                    }
                    // Every entry that was applied here goes onto redoStack so onGoForward can
                    // replay it.
                    view.redoStack.add(entry);
                }
            }

            @Override
            public void onGoForward() {
                GraffitiView view = graffitiView;
                // Mirrors onGoBack: types 1, 2, 6 and 7 append their saved object again, types 3
                // and 5 swap back, and type 4 removes the text once more.
                HistoryEntry entry = view.redoStack.pollLast();
                if (entry != null) {
                    if (entry.type == 1) {
                        Path path = (Path) entry.target;
                        // A null target ends redo here, and the polled entry is not pushed back
                        // onto either stack.
                        if (path == null) {
                            return;
                        }
                        view.paths.add(path);
                        view.invalidate();
                    } else if (entry.type == 2) {
                        TextItem item = (TextItem) entry.target;
                        if (item == null) {
                            return;
                        }
                        view.texts.add(item);
                        view.invalidate();
                    } else if (entry.type == 3) {
                        if (!(entry.target instanceof TextItem)) {
                            return;
                        }
                        TextItem item = (TextItem) entry.target;
                        Point point = new Point(entry.point);
                        entry.point.set(item.position.x, item.position.y);
                        item.moveTo(point, view.getWidth(), view.getHeight(), view.textPaint);
                        view.invalidate();
                    } else if (entry.type == 4) {
                        if (!(entry.target instanceof TextItem)) {
                            return;
                        }
                        TextItem item = (TextItem) entry.target;
                        view.texts.remove(item);
                        view.invalidate();
                    } else if (entry.type == 5) {
                        if (!(entry.target instanceof TextItem)) {
                            return;
                        }
                        TextItem item = (TextItem) entry.target;
                        String text = entry.text;
                        entry.text = item.text;
                        item.setText(text, view.getWidth(), view.getHeight(), view.textPaint);
                        view.invalidate();
                    } else if (entry.type == 6) {
                        RectMark mark = (RectMark) entry.target;
                        if (mark == null) {
                            return;
                        }
                        view.rects.add(mark);
                        view.invalidate();
                    } else if (entry.type == 7) {
                        ArrowMark mark = (ArrowMark) entry.target;
                        if (mark == null) {
                            return;
                        }
                        view.arrows.add(mark);
                        view.invalidate();
                    }
                    // Replayed entries return to undoStack, so undo and redo can alternate on the
                    // same entry.
                    view.undoStack.add(entry);
                }
            }
        });

        // 历史记录操作部分
        historyBar.setHistorySelectListener(new HistoryBar.HistorySelectListener() {
            @Override
            public void onHistorySelected(EditEMR editEMR, boolean isNew) {
                L.d(activity, "historySelect", "isLatest = " + isNew);
                editEmr = new EditEMR();
                editEmr.setDoctor(GlobalCache.getLoginUser(activity).getId());
                editEmr.setEmr_id(editEMR.getEmr_id());
                // The file field takes the screenshot name, not the selected item's file.
                editEmr.setFile(fileName);
                editEmr.setPatid(editEMR.getPatid());
                // A new selection keeps id 0 and decodes the selected item's file from edit_case;
                // the clear removes all marks drawn so far.
                if (isNew) {
                    editEmr.setId(0);
                    Bitmap latestBitmap = BitmapUtil.decodeBitmap(
                            new File(FileUtil.getDir(activity, "/edit_case/"), editEMR.getFile()).getAbsolutePath()
                    );
                    graffitiView.setBackgroundBitmap(latestBitmap);
                    graffitiView.clearAll();
                } else {
                    // Keeping the selected id means the next submit sends it as xh, and the
                    // success handler replaces that item in the list.
                    editEmr.setId(editEMR.getId());
                    String imageUrl = GlobalCache.getHost(activity) + "/attatchment/download" +
                            "?$name=emr" +
                            "&patid=" + editEmr.getPatid() +
                            "&xh=" + editEMR.getId();
                    L.d(activity, "loadImage", "imageUrl = " + imageUrl);
                    // On failure the current background and marks stay and only a toast is shown;
                    // on success the downloaded image replaces the background and all marks are
                    // cleared. The indicator is dismissed in both cases.
                    ImageLoader.loadImage(activity, imageUrl, null, true, true, new ImageLoader.LoadListener() {
                        @Override
                        public void onStart() {
                            showProgressIndicator("获取图片");
                        }

                        @Override
                        public void onLoadFinish(boolean success, @Nullable Drawable data) {
                            if (!success) {
                                showShortToast("图片获取失败，请重试");
                            } else {
                                graffitiView.setBackgroundBitmap(BitmapUtil.fromDrawable(data));
                                graffitiView.clearAll();
                            }
                            dismissProgressIndicator();
                        }
                    });
                }
            }
        });
        // Tapping the dimmed area behind the history panel closes it.
        findViewById(R.id.v_history_bar_bg).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        historyBarLayout.setVisibility(View.GONE);
                    }
                }
        );
    }

    @SneakyThrows
    @Override
    protected void initData() {
        String patientId = getIntent().getStringExtra("patid");
        String recordId = getIntent().getStringExtra("id");
        fileName = getIntent().getStringExtra("file_name");
        // The patient id, record id and screenshot file name are all required.
        if (TextUtils.isEmpty(patientId) || TextUtils.isEmpty(recordId)
                || TextUtils.isEmpty(fileName)) throw new IntentDataException();

        // 截取的病历图片作为画板背景
        Bitmap bitmap = BitmapUtil.decodeBitmap(
                new File(FileUtil.getDir(activity, "/edit_case/"), fileName).getAbsolutePath()
        );
        // Logs "null" when decoding fails, otherwise width*height, for example "1080*4200".
        L.d(this, "initData", "bitmap = " + (bitmap == null ? "null" : (bitmap.getWidth() +
                "*" + bitmap.getHeight())));
        graffitiView.setBackgroundBitmap(bitmap);

        // Id 0 marks an edit that has not been uploaded yet.
        editEmr = new EditEMR();
        editEmr.setId(0);
        editEmr.setDoctor(GlobalCache.getLoginUser(this).getId());
        editEmr.setEmr_id(recordId);
        editEmr.setFile(fileName);
        editEmr.setPatid(patientId);
        String url = GlobalCache.getHost(this) + "/api/data/emr/bookmark?patid=" + editEmr.getPatid() +
                "&emrid=" + editEmr.getEmr_id();
        HttpRequestManager.get(this, url, new DResponseHandler(this, true, "获取历史数据") {
            @Override
            protected void onSuccessContentParse(JSONObject content) {
                List<EditEMR> records = JSON.parseArray(
                        content, "data", EditEMR.class);
                HistoryBar bar = historyBar;
                EditEMR emr = editEmr;
                // newRecord copies the fresh record's fields, so selecting it later restores
                // editing on the original screenshot.
                bar.newRecord.setFile(emr.getFile());
                bar.newRecord.setPatid(emr.getPatid());
                bar.newRecord.setId(emr.getId());
                bar.newRecord.setCreate_time(emr.getCreate_time());
                bar.newRecord.setDoctor(emr.getDoctor());
                bar.newRecord.setEmr_id(emr.getEmr_id());
                // Server records replace the list, and newRecord is kept as a separate field.
                bar.history.clear();
                bar.history.addAll(records);
                bar.adapter.notifyDataSetChanged();
                bar.adapter.notifyDataSetChanged();
            }
        });

    }
}
