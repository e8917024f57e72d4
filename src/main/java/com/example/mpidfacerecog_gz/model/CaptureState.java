package com.example.mpidfacerecog_gz.model;

/**
 * 拍摄界面的状态持有者（各状态值现都放在 AppState 中）
 */
public class CaptureState {
}
