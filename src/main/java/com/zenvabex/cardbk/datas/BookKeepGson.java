package com.zenvabex.cardbk.datas;

import java.util.ArrayList;

/**
 * bk_data文件中的记账列表
 */
public class BookKeepGson extends ArrayList<DataArray> {
}
