/*
 * Callback that receives a transferred size as a long value.
 */
package com.calbedor.tibetqs.task;

/**
 * 实时进度监听
 */
public interface ProgressListener {
    void transferred(long size);
}
