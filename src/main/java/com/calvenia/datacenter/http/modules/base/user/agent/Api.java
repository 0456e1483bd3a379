package com.calvenia.datacenter.http.modules.base.user.agent;

public class Api {
}
