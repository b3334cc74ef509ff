/*
 * Names the three refresh kinds a RefreshAsyncTask can be given.
 */
package unnamed;

public enum RefreshMode {
    HeaderRefresh, FooterRefresh, NormalRefresh
}
