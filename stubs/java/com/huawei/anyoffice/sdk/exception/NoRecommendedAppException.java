// Stand-in for the maker's secure document reader error (com.huawei.anyoffice.sdk.exception, no
// registry serves it).
package com.huawei.anyoffice.sdk.exception;

public class NoRecommendedAppException extends Exception {
}
