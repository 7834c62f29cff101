package com.ixlevio.blockedcalls.sdk;

// TODO(blockedcalls issue): skeleton
public class BCApiError {
}
