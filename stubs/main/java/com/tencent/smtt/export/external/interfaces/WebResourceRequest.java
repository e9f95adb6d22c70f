package com.tencent.smtt.export.external.interfaces;

/** Stand-in for X5's WebResourceRequest (not the X5 renderer): the request a load error belongs to. */
public interface WebResourceRequest {
}
