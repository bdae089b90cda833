/*
 * Abstract base for log handlers. Subclasses supply tag() and the four-argument log. The base
 * class offers a banner-wrapped console print and a lazily built local log file path derived from
 * the handler's DHInitEntity.
 */
package com.dh.log.base.info;

import com.dh.log.DHLogger;

import java.io.File;

/**
 * LogHandler实现的基类
 */
public abstract class DHBaseHandler {
    // 本地日志文件路径
    private String path = null;
    public DHInitEntity entity;

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void log(String zid, String user_id, String type) {

    }

    public DHInitEntity getEntity() {
        return entity;
    }

    public void setEntity(DHInitEntity entity) {
        this.entity = entity;
    }

    public abstract void log(String zid, String user_id, String sub_event_id, char level);

    /**
     * Prints the message between two separator lines at debug, warning or error level; any other
     * level character prints nothing.
     */
    public void log(String log, char c) {
        switch (c) {
            case 'd':
                DHLogger.d("========================");
                DHLogger.d(log);
                DHLogger.d("========================");
                break;
            case 'w':
                DHLogger.w("========================");
                DHLogger.w(log);
                DHLogger.w("========================");
                break;
            case 'e':
                DHLogger.e("========================");
                DHLogger.e(log);
                DHLogger.e("========================");
                break;
        }
    }

    public abstract String tag();

    /**
     * 获取数据本地保存的文件路径 如果文件目录为null，返回null
     */
    public String getLocalFilePath() {
        // entity must be set before this runs. The path is built once and cached, so later
        // directory changes are ignored. A directory of /data/x gives /data/x/track.log, and the
        // default empty directory gives /track.log on Android; only a null directory skips
        // building and returns null.
        if (path == null && entity.getFileDirectory() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(entity.getFileDirectory()).append(File.separator)
                    .append("track.log");
            path = sb.toString();
        }
        return path;
    }

}
