package com.selsaro.lingdownload.model;

/**
 * A category of online videos.
 */
public class CateModel {

}
