/*
 * Lets the user pick an image file from external storage in two modes, held in the mode field. In
 * folder mode (1) a ListView shows five preset folders; tapping one sets rootPath and currentPath
 * to it and switches to a RecyclerView of that folder's entries filtered by fileFilter. The file
 * adapter reports taps back through selected, which either descends into a directory or decodes
 * the file into a full-screen preview popup. Confirming the popup passes selectedPath to mListener
 * and closes the dialog, while the back row climbs toward rootPath and then returns to folder
 * mode.
 */
package net.belrerix.pki.cloudkey.ui.sealmgr;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.ui.sealmgr.adapter.FileListAdapter;
import net.belrerix.pki.cloudkey.ui.sealmgr.adapter.FolderListAdapter;
import net.belrerix.pki.cloudkey.ui.sealmgr.data.DefaultFolder;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.FileUtil2;

/**
 * 本地文件选择对话框
 */
public final class SelectFileDialog extends Dialog
        implements AdapterView.OnItemClickListener, FileSelectListener {
    /**
     * 手机外部存储的根目录路径
     */
    private String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * 当前显示的路径
     */
    private String currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * 当前所选文件夹的根路径
     */
    private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * 默认文件夹数据
     */
    private List<DefaultFolder> defaultFolders = Arrays.asList(
            new DefaultFolder("手机存储", storageRoot),
            new DefaultFolder("微信文件", storageRoot + "/tencent/MicroMsg/WeiXin"),
            new DefaultFolder("QQ文件", storageRoot + "/tencent/QQfile_recv"),
            new DefaultFolder("相册", storageRoot + "/DCIM/Camera"),
            new DefaultFolder("下载", storageRoot + "/Download")
    );
    /**
     * 文件列表Adapter
     */
    private FileListAdapter fileAdapter;
    /**
     * 文件夹列表Adapter
     */
    private FolderListAdapter folderAdapter;
    /**
     * 当前所处模式，1为主模式（显示文件夹列表），0为文件模式（显示文件列表）
     */
    private int mode = 1;
    /**
     * 对话框标题
     */
    private TextView titleText;
    /**
     * 当前路径TextView
     */
    private TextView pathText;
    /**
     * 文件列表控件
     */
    private RecyclerView fileListView;
    /**
     * 文件夹列表控件
     */
    private ListView folderListView;
    /**
     * 取消按钮
     */
    private Button cancelButton;
    /**
     * “返回”布局
     */
    private View backLayout;
    /**
     * 预览窗口
     */
    PopupWindow popupWindow;
    /**
     * 确定按钮
     */
    private Button okButton;
    /**
     * 关闭按钮
     */
    private Button closeButton;
    /**
     * 预览的图片
     */
    private ImageView previewImage;
    /**
     * 预览窗口标题
     */
    private TextView previewTitle;
    /**
     * 监听器
     */
    public FileSelectListener mListener;
    /**
     * 选中的文件路径
     */
    private String selectedPath = "";
    /**
     * 文件过滤条件
     */
    private String fileFilter;

    /**
     * 构造器
     *
     * @param context 上下文
     */
    public SelectFileDialog(Context context) {
        // Both constructors repeat this sequence. findViews must run first because bindListeners
        // and setUp dereference the views it assigns, and it also builds the preview popup.
        super(context, AppPrefs.getThemeId(context));
        ModelManager.getInstance();
        setContentView(R.layout.dialog_select_file);

        findViews();
        bindListeners();
        setUp();
    }

    /**
     * 构造器
     *
     * @param context 上下文
     * @param filter  文件过滤条件
     */
    public SelectFileDialog(Context context, String filter) {
        super(context, AppPrefs.getThemeId(context));
        ModelManager.getInstance();
        setContentView(R.layout.dialog_select_file);

        // The filter is stored before setUp so that both the initial file listing and the folder
        // counts use it; the one-argument constructor leaves it null.
        this.fileFilter = filter;

        findViews();
        bindListeners();
        setUp();
    }

    /**
     * 初始化控件
     */
    private void setUp() {
        // The file list is built here even though it starts hidden, listing currentPath, which is
        // still the storage root at this point.
        setupFileList();
        titleText.setText("签章");
        updatePathText();
        //load folders
        folderAdapter = new FolderListAdapter(defaultFolders, fileFilter);
        folderListView.setAdapter(folderAdapter);
    }

    /**
     * 加载文件列表至RecyclerView
     */
    private void setupFileList() {
        // Each call builds a new adapter and a new layout manager, so entering another preset
        // folder starts with an empty thumbnail cache.
        fileAdapter = new FileListAdapter();
        fileAdapter.clear();
        fileAdapter.addAll(
                FileUtil2.listFilesByPattern(
                        new File(currentPath),
                        fileFilter
                )
        );
        // The dialog registers itself, so taps on file rows arrive in selected below.
        fileAdapter.setSelectFileListener(this);
        fileListView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        fileListView.setAdapter(fileAdapter);
    }

    /**
     * 绑定控件事件监听器
     */
    private void bindListeners() {
        //取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        //“返回”按钮
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //主模式下关闭对话框
                if (mode == 1) {
                    // In folder mode the back row acts like cancel.
                    dismiss();
                } else {
                    //在文件模式中
                    //检索上级路径
                    String parentPath = new File(currentPath).getParent();
                    //当前不处于最上级路径，就列出上级路径的所有文件，并更新Adapter
                    if (!currentPath.equals(rootPath)) {
                        // The parent is listed before currentPath is reassigned.
                        // notifyDataSetChanged is needed because the adapter is reused rather than
                        // replaced. Example: with rootPath .../Download and currentPath
                        // .../Download/a, one press shows .../Download and the next press returns
                        // to folder mode.
                        fileAdapter.clear();
                        fileAdapter.addAll(
                                FileUtil2.listFilesByPattern(
                                        new File(parentPath),
                                        fileFilter
                                )
                        );
                        fileAdapter.notifyDataSetChanged();
                        currentPath = parentPath;
                        updatePathText();
                    } else {
                        //当前处于最上级路径，返回主模式
                        mode = 1;
                        // Only the mode and visibility change here; the file adapter keeps its
                        // contents until another folder is chosen.
                        folderListView.setVisibility(View.VISIBLE);
                        fileListView.setVisibility(View.GONE);
                        updatePathText();
                    }
                }
            }
        });

        folderListView.setOnItemClickListener(this);
    }

    /**
     * 绑定控件
     */
    private void findViews() {
        backLayout = findViewById(R.id.layout_back);
        titleText = (TextView) findViewById(R.id.txt_title);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        fileListView = (RecyclerView) findViewById(R.id.rv_file_list);
        folderListView = (ListView) findViewById(R.id.lv_folder_list);
        pathText = (TextView) findViewById(R.id.tv_file_path);
        // Start in folder mode, with the folder list visible and the file list hidden, which
        // matches the initial mode value of 1.
        folderListView.setVisibility(View.VISIBLE);
        fileListView.setVisibility(View.GONE);
        // The popup is built once per dialog and reused for every preview.
        initPopup();
    }

    /**
     * 初始化弹出窗口
     */
    private void initPopup() {
        //载入预览窗口布局
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.popup_image_preview, null, false);
        //绑定控件
        okButton = (Button) popView.findViewById(R.id.btn_ok);
        closeButton = (Button) popView.findViewById(R.id.btn_close_preview);
        previewImage = (ImageView) popView.findViewById(R.id.iv_image_preview);
        previewTitle = (TextView) popView.findViewById(R.id.tv_dialog_title);

        // The popup closes before the callback, but the dialog itself is dismissed only after
        // mListener.selected returns.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                //监听器不为空，执行回调
                if (mListener != null) {
                    mListener.selected(selectedPath);
                }
                dismiss();
            }
        });

        // Closing the preview leaves the dialog open in file mode so another file can be chosen.
        // selectedPath keeps the last previewed path until it is overwritten.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // MATCH_PARENT in both directions with focusable set to true makes the preview cover the
        // window and take input focus.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The chosen preset folder becomes both the navigation root, which the back row will not
        // climb above, and the current path.
        mode = 0;
        DefaultFolder folder = folderAdapter.getFolder(position);
        rootPath = folder.url;
        currentPath = rootPath;
        // mode is already 0 here, so the path text shows the folder path instead of the fixed root
        // label.
        updatePathText();
        setupFileList();
        folderListView.setVisibility(View.GONE);
        fileListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void selected(String path) {
        File file = new File(path);
        // A directory is entered in place by refilling the current adapter. Anything else is
        // treated as a file to preview.
        if (file.isDirectory()) {
            fileAdapter.clear();
            fileAdapter.addAll(FileUtil2.listFilesByPattern(file, fileFilter));
            fileAdapter.notifyDataSetChanged();
            currentPath = path;
            updatePathText();
        } else {
            // The path is remembered before decoding, so confirming sends it even if the decode
            // produced no image.
            selectedPath = path;
            try {
                // The whole file is decoded at full size for the preview, unlike the sampled
                // thumbnails in the list. decodeFile returns null when the file cannot be decoded,
                // which clears the image.
                previewImage.setImageBitmap(
                        BitmapFactory.decodeFile(path)
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            previewTitle.setText(file.getName());
            if (popupWindow != null) {
                PopupWindowCompat.showAsDropDown(popupWindow, titleText, 0, 0, Gravity.CENTER);
            }
        }
    }

    /**
     * 公开的设置文件选择回调监听器方法
     *
     * @param listener 监听器
     */
    public void setListener(FileSelectListener listener) {
        mListener = listener;
    }

    /**
     * 更新文件夹路径TxV显示内容
     */
    public void updatePathText() {
        // In folder mode a fixed label is shown. Otherwise the storage-root prefix is replaced by
        // 我的手机 and each separator by " > ". Example: with storageRoot /storage/emulated/0 and
        // currentPath /storage/emulated/0/DCIM/Camera, the text becomes 我的手机 > DCIM > Camera.
        if (mode == 1) {
            pathText.setText("我的手机");
        } else {
            pathText.setText(
                    currentPath.replace(storageRoot, "我的手机").replace(File.separator, " > ")
            );
        }
    }
}
