/*
 * Callback pair used by FetchTask: a tag-only notice, then a result together with its tag.
 */
package telvovan.yemoney.hisabati.data;

public interface ResultListener {

    public void onResult(String tag);

    public void onResultWithTag(String result,String tag);


}
