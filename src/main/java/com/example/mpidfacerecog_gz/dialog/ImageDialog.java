package com.example.mpidfacerecog_gz.dialog;

/**
 * 图片预览对话框（拍摄界面现用 CustomDialog2 确认图片）
 */
public class ImageDialog {
}
