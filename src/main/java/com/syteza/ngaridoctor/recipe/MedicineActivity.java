package com.syteza.ngaridoctor.recipe;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;

/**
 * The drug guidance page: the web page given as "url", titled "title".
 */
@Route(path = "/recipe/medicine")
public class MedicineActivity extends WebViewActivity {
}
