package com.pelbelia.common.utils;

import java.util.List;

public class ListUtils {

    public static boolean notEmpty(List<?> list) {
        return list != null && list.size() > 0;
    }
}
