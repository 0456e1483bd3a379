package com.calvenia.third.login.compat
