package com.github.kr328.clash.design;

public class BR {
}
