package com.youku.cloud.module;

import java.util.List;

/**
 * An ad server answer: its ads in VAL.
 */
public class AdInfo {
    public List<AdItem> VAL;
}
