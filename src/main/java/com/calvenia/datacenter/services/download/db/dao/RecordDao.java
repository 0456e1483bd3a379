/*
 * Declares record lookups by url or by sha256 and a delete by id, with insert inherited from
 * BaseDao; each lookup yields one TRecord, or null when no row matches.
 */
package com.calvenia.datacenter.services.download.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.calvenia.datacenter.db.dao.BaseDao;
import com.calvenia.datacenter.services.download.db.entity.TRecord;

@Dao
public interface RecordDao extends BaseDao<TRecord> {

    @Query("SELECT * FROM record WHERE url == :path")
    public TRecord findByUrl(String path);

    @Query("SELECT * FROM record WHERE sha256 == :sha256")
    public TRecord findBySha256(String sha256);

    @Query("DELETE FROM record WHERE record.id = :id")
    public int deleteById(long id);
}
