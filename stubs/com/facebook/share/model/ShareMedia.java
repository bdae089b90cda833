// Stand-in for the Facebook SDK's share model (com.facebook.share.model; plain share stand-in): a photo or video, a medium of ShareMediaContent.
package com.facebook.share.model;

public abstract class ShareMedia {
}
