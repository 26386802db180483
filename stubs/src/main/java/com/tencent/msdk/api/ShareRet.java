// Stand-in for the store's sign-in SDK, written for this project (the real SDK is not available).
package com.tencent.msdk.api;

public class ShareRet extends CallbackRet {
}
