/* Stand-in for the maker's native library Log4Android (mobile-office SDK logging), which
 * PreparedActivity loads with System.loadLibrary. No Java code declares a native method of it,
 * so it exports nothing: it only lets the library load. */
