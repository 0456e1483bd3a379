package com.calvenia.datacenter.services.download.db.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;

import com.calvenia.datacenter.services.download.db.entity.TRecord;

/**
 * Delete-or-update adapter typed to TRecord, with no overrides of its own.
 */
class RecordDao_Impl$3 extends EntityDeleteOrUpdateAdapter<TRecord> {
}
