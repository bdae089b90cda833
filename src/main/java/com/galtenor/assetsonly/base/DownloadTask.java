package com.galtenor.assetsonly.base;

/**
 * 下载任务：按类型(main/must/ui/vm)区分，下载完成后校验md5
 */
class DownloadTask {
    String type;
    String url;
    String md5;
    String savePath;
    /** 任务键，与类型相同 */
    String hash;
    /** 1 waiting, 2 downloading, 3 cancelled, 4 complete, 5 failed */
    volatile int status = 1;
    int retryCount;
    DownloadManager.DownloadListener listener;
    Object tag;

    DownloadTask(String type, String url, String md5, String path, DownloadManager.DownloadListener listener, Object tag) {
        this.type = type;
        this.hash = type;
        this.url = url;
        this.md5 = md5;
        this.savePath = path;
        this.listener = listener;
        this.tag = tag;
    }

    boolean isValid() {
        String fileMd5 = BaseUtil.fileMd5(savePath);
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
    }
}
