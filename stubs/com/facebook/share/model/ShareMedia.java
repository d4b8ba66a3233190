// Stand-in for the Facebook SDK's share media base.
package com.facebook.share.model;

public abstract class ShareMedia {
}
