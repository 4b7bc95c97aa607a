package com.tortalix.lib.common.widget.datepicker;

/**
 * 时间选择的回调。
 */
public interface OnDatePickListener {
  /**
   * 时间选择的回调
   *
   * @param result 选择的数据
   */
  void datePick(PickResult result);
}
