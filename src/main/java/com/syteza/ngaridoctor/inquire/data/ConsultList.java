package com.syteza.ngaridoctor.inquire.data;

import eh.entity.bus.ConsultModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 类描述：会诊列表
 */
public class ConsultList extends ArrayList<ConsultModel> implements Serializable{

}
