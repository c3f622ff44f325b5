/*
 * Implements MealLogDao over a RoomDatabase, keeping one meal_logs row per logged food with its
 * nutrient values, a local id, a serverId and an isDeleted flag. Writes run through
 * performSuspending on a writable connection inside a transaction, and reads use read-only
 * connections. Each read maps rows into MealLogEntity by resolving column positions by name.
 * getByUserAndDate is the only observable query: createFlow registers it on the meal_logs table,
 * so writes to that table through this database make it query again. Sync state lives in two
 * columns: serverId 0 means the row has no server id yet, and isDeleted marks rows hidden from the
 * user-facing queries.
 */
package com.example.nutritrack.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.nutritrack.data.local.entities.MealLogEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = arrayOf("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"))
public class MealLogDao_Impl(
  __db: RoomDatabase,
) : MealLogDao {
  /**
   * The database that every method opens its connections from; createFlow also uses it to watch
   * meal_logs for changes.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert, so the SQL text and binding logic are set up
   * only once.
   */
  private val __insertAdapterOfMealLogEntity: EntityInsertAdapter<MealLogEntity>

  /**
   * Built once in init; it matches rows by id alone, so the other fields of the entity passed to
   * delete are ignored.
   */
  private val __deleteAdapterOfMealLogEntity: EntityDeleteOrUpdateAdapter<MealLogEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMealLogEntity = object : EntityInsertAdapter<MealLogEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite choose the id when id is the
      // rowid alias; for example, an entity with id 0 is stored under a fresh id, while id 12 is
      // stored as 12. OR ABORT makes an insert that clashes with an existing id fail with an error
      // instead of replacing the row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `meal_logs` (`id`,`user`,`date`,`foodName`,`amountGrams`,`calories`,`carbs`,`protein`,`fat`,`saturatedFat`,`fiber`,`salt`,`serverId`,`createdAt`,`isDeleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions 1 to 15 must follow the column order in the INSERT text above, so
      // changing one means changing the other.
      protected override fun bind(statement: SQLiteStatement, entity: MealLogEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.user)
        statement.bindText(3, entity.date)
        statement.bindText(4, entity.foodName)
        statement.bindDouble(5, entity.amountGrams)
        statement.bindDouble(6, entity.calories)
        statement.bindDouble(7, entity.carbs)
        statement.bindDouble(8, entity.protein)
        statement.bindDouble(9, entity.fat)
        statement.bindDouble(10, entity.saturatedFat)
        statement.bindDouble(11, entity.fiber)
        statement.bindDouble(12, entity.salt)
        statement.bindLong(13, entity.serverId.toLong())
        statement.bindText(14, entity.createdAt)
        // The Boolean is stored as 1 or 0; the queries below filter on isDeleted = 0 and isDeleted
        // = 1, so this encoding has to stay.
        val _tmp: Int = if (entity.isDeleted) 1 else 0
        statement.bindLong(15, _tmp.toLong())
      }
    }
    this.__deleteAdapterOfMealLogEntity = object : EntityDeleteOrUpdateAdapter<MealLogEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `meal_logs` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MealLogEntity) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction and returns the row id that SQLite reports
   * for the new row, which is the id to use for later markSynced or softDelete calls.
   */
  public override suspend fun insert(log: MealLogEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfMealLogEntity.insertAndReturnId(_connection, log)
    _result
  }

  /**
   * Removes the row outright, unlike softDelete; if no row has that id, nothing changes and no
   * error is raised.
   */
  public override suspend fun delete(log: MealLogEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfMealLogEntity.handle(_connection, log)
  }

  /**
   * Returns rows for one user and date with soft-deleted rows left out. createdAt is compared as
   * text, so the order is chronological only if createdAt strings sort the same way as the times
   * they hold. The Flow queries again after meal_logs changes.
   */
  public override fun getByUserAndDate(user: String, date: String): Flow<List<MealLogEntity>> {
    val _sql: String =
        "SELECT * FROM meal_logs WHERE user = ? AND date = ? AND isDeleted = 0 ORDER BY createdAt"
    // false means the query block does not run inside a transaction; the table list tells the
    // database which table changes should make this flow query again.
    return createFlow(__db, false, arrayOf("meal_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // SQLite parameters are numbered from 1, in the order of the ? marks in _sql.
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, user)
        _argIndex = 2
        _stmt.bindText(_argIndex, date)
        // Column positions are looked up by name for each query; getColumnIndexOrThrow throws if a
        // column is missing, so every column read below must stay in the table.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUser: Int = getColumnIndexOrThrow(_stmt, "user")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfFoodName: Int = getColumnIndexOrThrow(_stmt, "foodName")
        val _columnIndexOfAmountGrams: Int = getColumnIndexOrThrow(_stmt, "amountGrams")
        val _columnIndexOfCalories: Int = getColumnIndexOrThrow(_stmt, "calories")
        val _columnIndexOfCarbs: Int = getColumnIndexOrThrow(_stmt, "carbs")
        val _columnIndexOfProtein: Int = getColumnIndexOrThrow(_stmt, "protein")
        val _columnIndexOfFat: Int = getColumnIndexOrThrow(_stmt, "fat")
        val _columnIndexOfSaturatedFat: Int = getColumnIndexOrThrow(_stmt, "saturatedFat")
        val _columnIndexOfFiber: Int = getColumnIndexOrThrow(_stmt, "fiber")
        val _columnIndexOfSalt: Int = getColumnIndexOrThrow(_stmt, "salt")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _result: MutableList<MealLogEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one, so an empty result
        // gives an empty list, not null.
        while (_stmt.step()) {
          val _item: MealLogEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpUser: String
          _tmpUser = _stmt.getText(_columnIndexOfUser)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpFoodName: String
          _tmpFoodName = _stmt.getText(_columnIndexOfFoodName)
          val _tmpAmountGrams: Double
          _tmpAmountGrams = _stmt.getDouble(_columnIndexOfAmountGrams)
          val _tmpCalories: Double
          _tmpCalories = _stmt.getDouble(_columnIndexOfCalories)
          val _tmpCarbs: Double
          _tmpCarbs = _stmt.getDouble(_columnIndexOfCarbs)
          val _tmpProtein: Double
          _tmpProtein = _stmt.getDouble(_columnIndexOfProtein)
          val _tmpFat: Double
          _tmpFat = _stmt.getDouble(_columnIndexOfFat)
          val _tmpSaturatedFat: Double
          _tmpSaturatedFat = _stmt.getDouble(_columnIndexOfSaturatedFat)
          val _tmpFiber: Double
          _tmpFiber = _stmt.getDouble(_columnIndexOfFiber)
          val _tmpSalt: Double
          _tmpSalt = _stmt.getDouble(_columnIndexOfSalt)
          val _tmpServerId: Int
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId).toInt()
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpIsDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          // Any nonzero stored value reads back as true, not just 1.
          _tmpIsDeleted = _tmp != 0
          _item =
              MealLogEntity(_tmpId,_tmpUser,_tmpDate,_tmpFoodName,_tmpAmountGrams,_tmpCalories,_tmpCarbs,_tmpProtein,_tmpFat,_tmpSaturatedFat,_tmpFiber,_tmpSalt,_tmpServerId,_tmpCreatedAt,_tmpIsDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even when binding, a column lookup
        // or a row read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same query as getByUserAndDate, but once on a read-only connection, returning a plain
   * list that does not update.
   */
  public override suspend fun getByUserAndDateOnce(user: String, date: String): List<MealLogEntity>
      {
    val _sql: String =
        "SELECT * FROM meal_logs WHERE user = ? AND date = ? AND isDeleted = 0 ORDER BY createdAt"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, user)
        _argIndex = 2
        _stmt.bindText(_argIndex, date)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUser: Int = getColumnIndexOrThrow(_stmt, "user")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfFoodName: Int = getColumnIndexOrThrow(_stmt, "foodName")
        val _columnIndexOfAmountGrams: Int = getColumnIndexOrThrow(_stmt, "amountGrams")
        val _columnIndexOfCalories: Int = getColumnIndexOrThrow(_stmt, "calories")
        val _columnIndexOfCarbs: Int = getColumnIndexOrThrow(_stmt, "carbs")
        val _columnIndexOfProtein: Int = getColumnIndexOrThrow(_stmt, "protein")
        val _columnIndexOfFat: Int = getColumnIndexOrThrow(_stmt, "fat")
        val _columnIndexOfSaturatedFat: Int = getColumnIndexOrThrow(_stmt, "saturatedFat")
        val _columnIndexOfFiber: Int = getColumnIndexOrThrow(_stmt, "fiber")
        val _columnIndexOfSalt: Int = getColumnIndexOrThrow(_stmt, "salt")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _result: MutableList<MealLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MealLogEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpUser: String
          _tmpUser = _stmt.getText(_columnIndexOfUser)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpFoodName: String
          _tmpFoodName = _stmt.getText(_columnIndexOfFoodName)
          val _tmpAmountGrams: Double
          _tmpAmountGrams = _stmt.getDouble(_columnIndexOfAmountGrams)
          val _tmpCalories: Double
          _tmpCalories = _stmt.getDouble(_columnIndexOfCalories)
          val _tmpCarbs: Double
          _tmpCarbs = _stmt.getDouble(_columnIndexOfCarbs)
          val _tmpProtein: Double
          _tmpProtein = _stmt.getDouble(_columnIndexOfProtein)
          val _tmpFat: Double
          _tmpFat = _stmt.getDouble(_columnIndexOfFat)
          val _tmpSaturatedFat: Double
          _tmpSaturatedFat = _stmt.getDouble(_columnIndexOfSaturatedFat)
          val _tmpFiber: Double
          _tmpFiber = _stmt.getDouble(_columnIndexOfFiber)
          val _tmpSalt: Double
          _tmpSalt = _stmt.getDouble(_columnIndexOfSalt)
          val _tmpServerId: Int
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId).toInt()
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpIsDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp != 0
          _item =
              MealLogEntity(_tmpId,_tmpUser,_tmpDate,_tmpFoodName,_tmpAmountGrams,_tmpCalories,_tmpCarbs,_tmpProtein,_tmpFat,_tmpSaturatedFat,_tmpFiber,_tmpSalt,_tmpServerId,_tmpCreatedAt,_tmpIsDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Picks rows that have no server id yet and are not deleted. A row with serverId 0 and isDeleted
   * 1 matches neither this query nor getPendingDeletes, because that one needs serverId > 0.
   */
  public override suspend fun getUnsyncedLogs(): List<MealLogEntity> {
    val _sql: String = "SELECT * FROM meal_logs WHERE serverId = 0 AND isDeleted = 0"
    // true, false asks for a read-only connection without a transaction; the write methods pass
    // false, true.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUser: Int = getColumnIndexOrThrow(_stmt, "user")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfFoodName: Int = getColumnIndexOrThrow(_stmt, "foodName")
        val _columnIndexOfAmountGrams: Int = getColumnIndexOrThrow(_stmt, "amountGrams")
        val _columnIndexOfCalories: Int = getColumnIndexOrThrow(_stmt, "calories")
        val _columnIndexOfCarbs: Int = getColumnIndexOrThrow(_stmt, "carbs")
        val _columnIndexOfProtein: Int = getColumnIndexOrThrow(_stmt, "protein")
        val _columnIndexOfFat: Int = getColumnIndexOrThrow(_stmt, "fat")
        val _columnIndexOfSaturatedFat: Int = getColumnIndexOrThrow(_stmt, "saturatedFat")
        val _columnIndexOfFiber: Int = getColumnIndexOrThrow(_stmt, "fiber")
        val _columnIndexOfSalt: Int = getColumnIndexOrThrow(_stmt, "salt")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _result: MutableList<MealLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MealLogEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpUser: String
          _tmpUser = _stmt.getText(_columnIndexOfUser)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpFoodName: String
          _tmpFoodName = _stmt.getText(_columnIndexOfFoodName)
          val _tmpAmountGrams: Double
          _tmpAmountGrams = _stmt.getDouble(_columnIndexOfAmountGrams)
          val _tmpCalories: Double
          _tmpCalories = _stmt.getDouble(_columnIndexOfCalories)
          val _tmpCarbs: Double
          _tmpCarbs = _stmt.getDouble(_columnIndexOfCarbs)
          val _tmpProtein: Double
          _tmpProtein = _stmt.getDouble(_columnIndexOfProtein)
          val _tmpFat: Double
          _tmpFat = _stmt.getDouble(_columnIndexOfFat)
          val _tmpSaturatedFat: Double
          _tmpSaturatedFat = _stmt.getDouble(_columnIndexOfSaturatedFat)
          val _tmpFiber: Double
          _tmpFiber = _stmt.getDouble(_columnIndexOfFiber)
          val _tmpSalt: Double
          _tmpSalt = _stmt.getDouble(_columnIndexOfSalt)
          val _tmpServerId: Int
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId).toInt()
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpIsDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp != 0
          _item =
              MealLogEntity(_tmpId,_tmpUser,_tmpDate,_tmpFoodName,_tmpAmountGrams,_tmpCalories,_tmpCarbs,_tmpProtein,_tmpFat,_tmpSaturatedFat,_tmpFiber,_tmpSalt,_tmpServerId,_tmpCreatedAt,_tmpIsDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Picks rows that are flagged deleted and already have a server id; for example, serverId 42
   * with isDeleted 1 is returned, while serverId 0 with isDeleted 1 is not.
   */
  public override suspend fun getPendingDeletes(): List<MealLogEntity> {
    val _sql: String = "SELECT * FROM meal_logs WHERE isDeleted = 1 AND serverId > 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUser: Int = getColumnIndexOrThrow(_stmt, "user")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfFoodName: Int = getColumnIndexOrThrow(_stmt, "foodName")
        val _columnIndexOfAmountGrams: Int = getColumnIndexOrThrow(_stmt, "amountGrams")
        val _columnIndexOfCalories: Int = getColumnIndexOrThrow(_stmt, "calories")
        val _columnIndexOfCarbs: Int = getColumnIndexOrThrow(_stmt, "carbs")
        val _columnIndexOfProtein: Int = getColumnIndexOrThrow(_stmt, "protein")
        val _columnIndexOfFat: Int = getColumnIndexOrThrow(_stmt, "fat")
        val _columnIndexOfSaturatedFat: Int = getColumnIndexOrThrow(_stmt, "saturatedFat")
        val _columnIndexOfFiber: Int = getColumnIndexOrThrow(_stmt, "fiber")
        val _columnIndexOfSalt: Int = getColumnIndexOrThrow(_stmt, "salt")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _result: MutableList<MealLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MealLogEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpUser: String
          _tmpUser = _stmt.getText(_columnIndexOfUser)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpFoodName: String
          _tmpFoodName = _stmt.getText(_columnIndexOfFoodName)
          val _tmpAmountGrams: Double
          _tmpAmountGrams = _stmt.getDouble(_columnIndexOfAmountGrams)
          val _tmpCalories: Double
          _tmpCalories = _stmt.getDouble(_columnIndexOfCalories)
          val _tmpCarbs: Double
          _tmpCarbs = _stmt.getDouble(_columnIndexOfCarbs)
          val _tmpProtein: Double
          _tmpProtein = _stmt.getDouble(_columnIndexOfProtein)
          val _tmpFat: Double
          _tmpFat = _stmt.getDouble(_columnIndexOfFat)
          val _tmpSaturatedFat: Double
          _tmpSaturatedFat = _stmt.getDouble(_columnIndexOfSaturatedFat)
          val _tmpFiber: Double
          _tmpFiber = _stmt.getDouble(_columnIndexOfFiber)
          val _tmpSalt: Double
          _tmpSalt = _stmt.getDouble(_columnIndexOfSalt)
          val _tmpServerId: Int
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId).toInt()
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpIsDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp != 0
          _item =
              MealLogEntity(_tmpId,_tmpUser,_tmpDate,_tmpFoodName,_tmpAmountGrams,_tmpCalories,_tmpCarbs,_tmpProtein,_tmpFat,_tmpSaturatedFat,_tmpFiber,_tmpSalt,_tmpServerId,_tmpCreatedAt,_tmpIsDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns distinct food names for one user, newest first, ranked by the largest id among each
   * name's rows. For example, with Apple at ids 3 and 9, Rice at 7 and limit 2, the result is
   * Apple, then Rice. Soft-deleted rows are not counted.
   */
  public override suspend fun getRecentFoodNames(user: String, limit: Int): List<String> {
    val _sql: String =
        "SELECT foodName FROM meal_logs WHERE user = ? AND isDeleted = 0 GROUP BY foodName ORDER BY MAX(id) DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, user)
        _argIndex = 2
        // The limit is bound as a parameter, not joined into the SQL text.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0 is safe because foodName is the only selected column.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records the server's id on the local row found by localId; after this the row no longer
   * matches getUnsyncedLogs. If no row has localId, the update changes nothing and raises no
   * error.
   */
  public override suspend fun markSynced(localId: Int, serverId: Int): Unit {
    val _sql: String = "UPDATE meal_logs SET serverId = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, serverId.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, localId.toLong())
        // A single step() runs the UPDATE; it returns no rows, so its result is not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Keeps the row but sets isDeleted, which hides it from getByUserAndDate, getByUserAndDateOnce,
   * getUnsyncedLogs and getRecentFoodNames. A row that already has a serverId above 0 then shows
   * up in getPendingDeletes.
   */
  public override suspend fun softDelete(id: Int): Unit {
    val _sql: String = "UPDATE meal_logs SET isDeleted = 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row by local id, unlike softDelete, which only flags it.
   */
  public override suspend fun deleteById(id: Int): Unit {
    val _sql: String = "DELETE FROM meal_logs WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row with the given serverId. Passing 0 would delete every row that has no server
   * id yet, including unsynced entries the user has not deleted.
   */
  public override suspend fun deleteByServerId(serverId: Int): Unit {
    val _sql: String = "DELETE FROM meal_logs WHERE serverId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, serverId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The companion lists the type converters the DAO needs.
   */
  public companion object {
    /**
     * The list is empty because every column maps straight to a SQLite text, integer or real
     * value, and isDeleted is turned into 1 or 0 in the code itself.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
