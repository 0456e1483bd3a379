package com.calvenia.datacenter.http.modules.base.user.card;

public class Api {
}
