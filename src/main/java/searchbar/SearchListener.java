package searchbar;

/**
 * 搜索栏回调。
 */
public interface SearchListener {

    /** 返回是否搜索到结果 */
    boolean onSearch(CharSequence keyWord);

    /** 搜索栏隐藏后调用 */
    void onHide();
}
