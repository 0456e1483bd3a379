/*
 * Fills a static map from lowercase region codes to flag drawable resource ids once, in the
 * class's static initializer, so the table is complete before any code can read countryFlags. Most
 * keys are two letters; a few are hyphenated subregion codes such as "es-ct" and "gb-eng", matched
 * as whole strings. Each helper call receives the map together with two code and drawable pairs,
 * and the last code is added with a plain put. The map is a raw HashMap, so a lookup yields an
 * Object that callers must cast to Integer, and an unknown or differently cased code yields null.
 */
package com.calvenia.vpn.util;

import androidx.activity.ClickAndStringHelpers;

import com.aerofleck.odyssey.R;

import java.util.HashMap;

/**
 * Holds no instance state; all use goes through the static map, which is filled when the class is
 * first initialized, for example on the first read of countryFlags.
 */
public class FlagUtil {
    // country code, e.g. "ac" -> flag drawable resource
    public static final HashMap countryFlags = new HashMap();

    static {
        // Argument order in every call below is drawable, map, code, drawable, code: each drawable
        // id sits next to the code string it belongs with, here app_flag_ac with "ac" and
        // app_flag_ad with "ad". Keep that pairing when adding or moving a line, because a swapped
        // id still compiles, both ids being plain ints.
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ac, countryFlags, "ac", R.drawable.app_flag_ad, "ad");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ae, countryFlags, "ae", R.drawable.app_flag_af, "af");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ag, countryFlags, "ag", R.drawable.app_flag_ai, "ai");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_al, countryFlags, "al", R.drawable.app_flag_am, "am");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ao, countryFlags, "ao", R.drawable.app_flag_aq, "aq");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ar, countryFlags, "ar", R.drawable.app_flag_as, "as");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_at, countryFlags, "at", R.drawable.app_flag_au, "au");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_aw, countryFlags, "aw", R.drawable.app_flag_ax, "ax");
        // Lines run in alphabetical order of code, and each line picks up where the previous one
        // ended, so "az" and "ba" share a line; the order has no effect on HashMap lookups but
        // makes a missing or doubled code easy to spot.
        ClickAndStringHelpers.putPair(R.drawable.app_flag_az, countryFlags, "az", R.drawable.app_flag_ba, "ba");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_bb, countryFlags, "bb", R.drawable.app_flag_bd, "bd");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_be, countryFlags, "be", R.drawable.app_flag_bf, "bf");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_bg, countryFlags, "bg", R.drawable.app_flag_bh, "bh");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_bi, countryFlags, "bi", R.drawable.app_flag_bj, "bj");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_bl, countryFlags, "bl", R.drawable.app_flag_bm, "bm");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_bn, countryFlags, "bn", R.drawable.app_flag_bo, "bo");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_bq, countryFlags, "bq", R.drawable.app_flag_br, "br");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_bs, countryFlags, "bs", R.drawable.app_flag_bt, "bt");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_bv, countryFlags, "bv", R.drawable.app_flag_bw, "bw");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_by, countryFlags, "by", R.drawable.app_flag_bz, "bz");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ca, countryFlags, "ca", R.drawable.app_flag_cc, "cc");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_cd, countryFlags, "cd", R.drawable.app_flag_cf, "cf");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_cg, countryFlags, "cg", R.drawable.app_flag_ch, "ch");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ci, countryFlags, "ci", R.drawable.app_flag_ck, "ck");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_cl, countryFlags, "cl", R.drawable.app_flag_cm, "cm");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_cn, countryFlags, "cn", R.drawable.app_flag_co, "co");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_cp, countryFlags, "cp", R.drawable.app_flag_cr, "cr");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_cu, countryFlags, "cu", R.drawable.app_flag_cv, "cv");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_cw, countryFlags, "cw", R.drawable.app_flag_cx, "cx");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_cy, countryFlags, "cy", R.drawable.app_flag_cz, "cz");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_de, countryFlags, "de", R.drawable.app_flag_dg, "dg");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_dj, countryFlags, "dj", R.drawable.app_flag_dk, "dk");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_dm, countryFlags, "dm", R.drawable.app_flag_do, "do");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_dz, countryFlags, "dz", R.drawable.app_flag_ea, "ea");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ec, countryFlags, "ec", R.drawable.app_flag_ee, "ee");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_eg, countryFlags, "eg", R.drawable.app_flag_eh, "eh");
        // The key "es-ct" uses a hyphen while its drawable name uses an underscore, because
        // Android resource names cannot contain hyphens; callers must pass the hyphenated
        // lowercase form.
        ClickAndStringHelpers.putPair(R.drawable.app_flag_er, countryFlags, "er", R.drawable.app_flag_es_ct, "es-ct");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_es_ga, countryFlags, "es-ga", R.drawable.app_flag_es_pv, "es-pv");
        // The map does no prefix matching, so a subregion key not listed here, such as "es-xx",
        // yields null rather than the "es" drawable.
        ClickAndStringHelpers.putPair(R.drawable.app_flag_es, countryFlags, "es", R.drawable.app_flag_et, "et");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_eu, countryFlags, "eu", R.drawable.app_flag_fi, "fi");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_fj, countryFlags, "fj", R.drawable.app_flag_fk, "fk");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_fm, countryFlags, "fm", R.drawable.app_flag_fo, "fo");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_fr, countryFlags, "fr", R.drawable.app_flag_ga, "ga");
        // Four subregion keys under "gb" follow the same hyphen form across this line and the
        // next; a lookup of "gb" returns only the drawable put on the following line, never one of
        // these.
        ClickAndStringHelpers.putPair(R.drawable.app_flag_gb_eng, countryFlags, "gb-eng", R.drawable.app_flag_gb_nir, "gb-nir");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_gb_sct, countryFlags, "gb-sct", R.drawable.app_flag_gb_wls, "gb-wls");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_gb, countryFlags, "gb", R.drawable.app_flag_gd, "gd");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ge, countryFlags, "ge", R.drawable.app_flag_gf, "gf");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_gg, countryFlags, "gg", R.drawable.app_flag_gh, "gh");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_gi, countryFlags, "gi", R.drawable.app_flag_gl, "gl");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_gm, countryFlags, "gm", R.drawable.app_flag_gn, "gn");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_gp, countryFlags, "gp", R.drawable.app_flag_gq, "gq");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_gr, countryFlags, "gr", R.drawable.app_flag_gs, "gs");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_gt, countryFlags, "gt", R.drawable.app_flag_gu, "gu");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_gw, countryFlags, "gw", R.drawable.app_flag_gy, "gy");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_hk, countryFlags, "hk", R.drawable.app_flag_hm, "hm");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_hn, countryFlags, "hn", R.drawable.app_flag_hr, "hr");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ht, countryFlags, "ht", R.drawable.app_flag_hu, "hu");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ic, countryFlags, "ic", R.drawable.app_flag_id, "id");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ie, countryFlags, "ie", R.drawable.app_flag_il, "il");
        // Keys containing the letter i, such as "id", "in" and "it", are where case conversion
        // matters: lowering "IN" under a Turkish default locale gives a dotless ı and misses this
        // entry, so callers that normalise codes should use Locale.ROOT.
        ClickAndStringHelpers.putPair(R.drawable.app_flag_im, countryFlags, "im", R.drawable.app_flag_in, "in");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_io, countryFlags, "io", R.drawable.app_flag_iq, "iq");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ir, countryFlags, "ir", R.drawable.app_flag_is, "is");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_it, countryFlags, "it", R.drawable.app_flag_je, "je");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_jm, countryFlags, "jm", R.drawable.app_flag_jo, "jo");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_jp, countryFlags, "jp", R.drawable.app_flag_ke, "ke");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_kg, countryFlags, "kg", R.drawable.app_flag_kh, "kh");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ki, countryFlags, "ki", R.drawable.app_flag_km, "km");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_kn, countryFlags, "kn", R.drawable.app_flag_kp, "kp");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_kr, countryFlags, "kr", R.drawable.app_flag_kw, "kw");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ky, countryFlags, "ky", R.drawable.app_flag_kz, "kz");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_la, countryFlags, "la", R.drawable.app_flag_lb, "lb");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_lc, countryFlags, "lc", R.drawable.app_flag_li, "li");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_lk, countryFlags, "lk", R.drawable.app_flag_lr, "lr");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ls, countryFlags, "ls", R.drawable.app_flag_lt, "lt");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_lu, countryFlags, "lu", R.drawable.app_flag_lv, "lv");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ly, countryFlags, "ly", R.drawable.app_flag_ma, "ma");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_mc, countryFlags, "mc", R.drawable.app_flag_md, "md");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_me, countryFlags, "me", R.drawable.app_flag_mf, "mf");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_mg, countryFlags, "mg", R.drawable.app_flag_mh, "mh");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_mk, countryFlags, "mk", R.drawable.app_flag_ml, "ml");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_mm, countryFlags, "mm", R.drawable.app_flag_mn, "mn");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_mo, countryFlags, "mo", R.drawable.app_flag_mp, "mp");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_mq, countryFlags, "mq", R.drawable.app_flag_mr, "mr");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ms, countryFlags, "ms", R.drawable.app_flag_mt, "mt");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_mu, countryFlags, "mu", R.drawable.app_flag_mv, "mv");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_mw, countryFlags, "mw", R.drawable.app_flag_mx, "mx");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_my, countryFlags, "my", R.drawable.app_flag_mz, "mz");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_na, countryFlags, "na", R.drawable.app_flag_nc, "nc");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ne, countryFlags, "ne", R.drawable.app_flag_nf, "nf");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ng, countryFlags, "ng", R.drawable.app_flag_ni, "ni");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_nl, countryFlags, "nl", R.drawable.app_flag_no, "no");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_np, countryFlags, "np", R.drawable.app_flag_nr, "nr");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_nu, countryFlags, "nu", R.drawable.app_flag_nz, "nz");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_om, countryFlags, "om", R.drawable.app_flag_pa, "pa");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_pe, countryFlags, "pe", R.drawable.app_flag_pf, "pf");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_pg, countryFlags, "pg", R.drawable.app_flag_ph, "ph");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_pk, countryFlags, "pk", R.drawable.app_flag_pl, "pl");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_pm, countryFlags, "pm", R.drawable.app_flag_pn, "pn");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_pr, countryFlags, "pr", R.drawable.app_flag_ps, "ps");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_pt, countryFlags, "pt", R.drawable.app_flag_pw, "pw");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_py, countryFlags, "py", R.drawable.app_flag_qa, "qa");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_re, countryFlags, "re", R.drawable.app_flag_ro, "ro");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_rs, countryFlags, "rs", R.drawable.app_flag_ru, "ru");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_rw, countryFlags, "rw", R.drawable.app_flag_sa, "sa");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_sb, countryFlags, "sb", R.drawable.app_flag_sc, "sc");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_sd, countryFlags, "sd", R.drawable.app_flag_se, "se");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_sg, countryFlags, "sg", R.drawable.app_flag_sh, "sh");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_si, countryFlags, "si", R.drawable.app_flag_sj, "sj");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_sk, countryFlags, "sk", R.drawable.app_flag_sl, "sl");
        // HashMap accepts a null key, and since none is put here, looking up a null code returns
        // null instead of throwing.
        ClickAndStringHelpers.putPair(R.drawable.app_flag_sm, countryFlags, "sm", R.drawable.app_flag_sn, "sn");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_so, countryFlags, "so", R.drawable.app_flag_sr, "sr");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ss, countryFlags, "ss", R.drawable.app_flag_st, "st");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_sv, countryFlags, "sv", R.drawable.app_flag_sx, "sx");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_sy, countryFlags, "sy", R.drawable.app_flag_sz, "sz");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ta, countryFlags, "ta", R.drawable.app_flag_tc, "tc");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_td, countryFlags, "td", R.drawable.app_flag_tf, "tf");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_tg, countryFlags, "tg", R.drawable.app_flag_th, "th");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_tj, countryFlags, "tj", R.drawable.app_flag_tk, "tk");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_tl, countryFlags, "tl", R.drawable.app_flag_tm, "tm");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_tn, countryFlags, "tn", R.drawable.app_flag_to, "to");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_tr, countryFlags, "tr", R.drawable.app_flag_tt, "tt");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_tv, countryFlags, "tv", R.drawable.app_flag_tw, "tw");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_tz, countryFlags, "tz", R.drawable.app_flag_ua, "ua");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ug, countryFlags, "ug", R.drawable.app_flag_um, "um");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_un, countryFlags, "un", R.drawable.app_flag_us, "us");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_uy, countryFlags, "uy", R.drawable.app_flag_uz, "uz");
        // Keys are matched with String.equals, so a code with surrounding whitespace, such as "
        // va", misses its entry and must be trimmed by the caller first.
        ClickAndStringHelpers.putPair(R.drawable.app_flag_va, countryFlags, "va", R.drawable.app_flag_vc, "vc");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ve, countryFlags, "ve", R.drawable.app_flag_vg, "vg");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_vi, countryFlags, "vi", R.drawable.app_flag_vn, "vn");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_vu, countryFlags, "vu", R.drawable.app_flag_wf, "wf");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ws, countryFlags, "ws", R.drawable.app_flag_xk, "xk");
        ClickAndStringHelpers.putPair(R.drawable.app_flag_ye, countryFlags, "ye", R.drawable.app_flag_yt, "yt");
        // 265 code strings appear in this block, an odd count, so the pairing leaves the last
        // code, "zw", without a partner.
        ClickAndStringHelpers.putPair(R.drawable.app_flag_za, countryFlags, "za", R.drawable.app_flag_zm, "zm");
        // The int resource id is autoboxed to Integer here, the same value type a lookup has to be
        // cast back to.
        countryFlags.put("zw", R.drawable.app_flag_zw);
    }

}
