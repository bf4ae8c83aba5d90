package telvovan.yemoney.hisabati.data;

public interface ResultListener {

    public void onResult(String result);

    public void onResultWithTag(String result,String tag);


}
