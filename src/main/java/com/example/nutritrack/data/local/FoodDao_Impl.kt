/*
 * Maps FoodEntity objects to and from rows of the SQLite `foods` table through Room, implementing
 * every FoodDao operation against one shared RoomDatabase. The constructor prepares three
 * statement adapters: an insert-or-replace, a delete by id and a full-row update by id. The three
 * write methods pass a FoodEntity to the matching adapter. Each read method prepares its own SQL
 * on a connection from performSuspending or createFlow, binds its arguments, finds each column's
 * index by name, and builds one FoodEntity per row in the same fifteen-field order. Each statement
 * is closed in a finally block, whether the query succeeds or throws. Writes run as non-read-only
 * transactions, and reads use read-only connections without one.
 */
package com.example.nutritrack.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.nutritrack.data.local.entities.FoodEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements FoodDao for the database passed to the constructor. Every method depends on the
 * constructor having filled the four private fields before any call. The field-by-field row
 * mapping is written out again in each query method, so a new or renamed column must be changed in
 * the three adapters and in all seven read bodies.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class FoodDao_Impl(
  __db: RoomDatabase,
) : FoodDao {
  /**
   * The database every method works on. It is passed to performSuspending for suspend calls and to
   * createFlow for the observable query, and those calls hand out connections.
   */
  private val __db: RoomDatabase

  /**
   * Writes a FoodEntity with INSERT OR REPLACE and reports the new row id. It is built once in
   * init and reused by every insert call.
   */
  private val __insertAdapterOfFoodEntity: EntityInsertAdapter<FoodEntity>

  /**
   * Deletes the row whose id matches the entity's id. It is reused by every delete call.
   */
  private val __deleteAdapterOfFoodEntity: EntityDeleteOrUpdateAdapter<FoodEntity>

  /**
   * Overwrites all columns of the row whose id matches the entity's id. It is reused by every
   * update call.
   */
  private val __updateAdapterOfFoodEntity: EntityDeleteOrUpdateAdapter<FoodEntity>
  /**
   * Assigns all four fields before any DAO method can run. Each adapter only supplies its SQL and
   * a bind routine, and the adapter base class runs the statement.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfFoodEntity = object : EntityInsertAdapter<FoodEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so the database chooses the key for a new entity.
      // A non-zero id is kept as given. With OR REPLACE, an existing row that clashes on a unique
      // key, such as an equal id, is removed and the new row takes its place. It is not a failure.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `foods` (`id`,`barcode`,`name`,`caloriesPer100g`,`carbsPer100g`,`proteinPer100g`,`fatPer100g`,`saturatedFatPer100g`,`fiberPer100g`,`saltPer100g`,`isRecipe`,`recipeId`,`serverId`,`addedAt`,`excludeFromSuggestions`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter indices are 1-based and must follow the column order of the INSERT list exactly.
      // If two binds are swapped, values silently land in the wrong columns, because most of them
      // share the same SQL type.
      protected override fun bind(statement: SQLiteStatement, entity: FoodEntity) {
        // A 0 bound here becomes NULL through the nullif in the SQL, so new entities can carry id
        // 0.
        statement.bindLong(1, entity.id.toLong())
        val _tmpBarcode: String? = entity.barcode
        // The barcode is optional. A null value is bound as SQL NULL rather than as text, so
        // queries with barcode = ? never match it.
        if (_tmpBarcode == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpBarcode)
        }
        // The name and all nutrient values are bound without null checks, because the entity
        // fields used here are non-nullable.
        statement.bindText(3, entity.name)
        statement.bindDouble(4, entity.caloriesPer100g)
        statement.bindDouble(5, entity.carbsPer100g)
        statement.bindDouble(6, entity.proteinPer100g)
        statement.bindDouble(7, entity.fatPer100g)
        statement.bindDouble(8, entity.saturatedFatPer100g)
        statement.bindDouble(9, entity.fiberPer100g)
        statement.bindDouble(10, entity.saltPer100g)
        // SQLite has no boolean type, so isRecipe is stored as 1 or 0. The readers below turn any
        // non-zero value back into true.
        val _tmp: Int = if (entity.isRecipe) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        // recipeId may be absent. NULL is stored in that case, and getRecipeFoods relies on this
        // to skip plain foods.
        val _tmpRecipeId: Int? = entity.recipeId
        if (_tmpRecipeId == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpRecipeId.toLong())
        }
        // serverId is stored as given. A value of 0 is what getUnsyncedFoods looks for, and
        // markSynced later overwrites it.
        statement.bindLong(13, entity.serverId.toLong())
        // addedAt is already a Long, so it is stored unchanged.
        statement.bindLong(14, entity.addedAt)
        // excludeFromSuggestions uses the same 1/0 encoding as isRecipe.
        val _tmp_1: Int = if (entity.excludeFromSuggestions) 1 else 0
        statement.bindLong(15, _tmp_1.toLong())
      }
    }
    // Only the primary key takes part in the delete. Every other field of the passed entity is
    // ignored, so a stale copy still deletes the current row.
    this.__deleteAdapterOfFoodEntity = object : EntityDeleteOrUpdateAdapter<FoodEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `foods` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FoodEntity) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
    // UPDATE OR ABORT sets every column, including id, for the row matched by the 16th parameter.
    // A constraint violation aborts the statement instead of replacing another row.
    this.__updateAdapterOfFoodEntity = object : EntityDeleteOrUpdateAdapter<FoodEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `foods` SET `id` = ?,`barcode` = ?,`name` = ?,`caloriesPer100g` = ?,`carbsPer100g` = ?,`proteinPer100g` = ?,`fatPer100g` = ?,`saturatedFatPer100g` = ?,`fiberPer100g` = ?,`saltPer100g` = ?,`isRecipe` = ?,`recipeId` = ?,`serverId` = ?,`addedAt` = ?,`excludeFromSuggestions` = ? WHERE `id` = ?"

      // Parameters 1 to 15 repeat the insert binding in the same column order. Parameter 16 is the
      // key for the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: FoodEntity) {
        statement.bindLong(1, entity.id.toLong())
        val _tmpBarcode: String? = entity.barcode
        if (_tmpBarcode == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpBarcode)
        }
        statement.bindText(3, entity.name)
        statement.bindDouble(4, entity.caloriesPer100g)
        statement.bindDouble(5, entity.carbsPer100g)
        statement.bindDouble(6, entity.proteinPer100g)
        statement.bindDouble(7, entity.fatPer100g)
        statement.bindDouble(8, entity.saturatedFatPer100g)
        statement.bindDouble(9, entity.fiberPer100g)
        statement.bindDouble(10, entity.saltPer100g)
        // The boolean encoding matches the insert adapter, so an updated row reads back the same
        // way as an inserted one.
        val _tmp: Int = if (entity.isRecipe) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        val _tmpRecipeId: Int? = entity.recipeId
        if (_tmpRecipeId == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpRecipeId.toLong())
        }
        statement.bindLong(13, entity.serverId.toLong())
        statement.bindLong(14, entity.addedAt)
        val _tmp_1: Int = if (entity.excludeFromSuggestions) 1 else 0
        statement.bindLong(15, _tmp_1.toLong())
        // The WHERE key comes from the same entity.id as parameter 1, so an update never changes a
        // row's id. If no row has that id, nothing changes.
        statement.bindLong(16, entity.id.toLong())
      }
    }
  }

  /**
   * Runs the insert on a writable connection inside a transaction. It returns the row id that
   * insertAndReturnId reports for the written row. For an entity with id 0, this is the key the
   * database just chose, so callers should keep this value and not the entity's own id.
   */
  public override suspend fun insert(food: FoodEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfFoodEntity.insertAndReturnId(_connection, food)
    _result
  }

  /**
   * Deletes inside a writable transaction. handle reports how many rows were affected, but the
   * count is not returned, so deleting a missing row is silent.
   */
  public override suspend fun delete(food: FoodEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfFoodEntity.handle(_connection, food)
  }

  /**
   * Updates inside a writable transaction. As with delete, a food whose id has no row makes no
   * change and raises no error.
   */
  public override suspend fun update(food: FoodEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfFoodEntity.handle(_connection, food)
  }

  /**
   * Looks up a food by exact barcode on a read-only connection without a transaction. It returns
   * the first matching row, or null when there is none.
   */
  public override suspend fun getByBarcode(barcode: String): FoodEntity? {
    // LIMIT 1 with no ORDER BY means that, when several rows share a barcode, SQLite picks which
    // one is returned.
    val _sql: String = "SELECT * FROM foods WHERE barcode = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The barcode is bound as text, so it is compared as text against the stored barcode.
        _stmt.bindText(_argIndex, barcode)
        // Indices are looked up by name because SELECT * decides the column order.
        // getColumnIndexOrThrow fails at once if a column the mapper needs is missing from the
        // result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCaloriesPer100g: Int = getColumnIndexOrThrow(_stmt, "caloriesPer100g")
        val _columnIndexOfCarbsPer100g: Int = getColumnIndexOrThrow(_stmt, "carbsPer100g")
        val _columnIndexOfProteinPer100g: Int = getColumnIndexOrThrow(_stmt, "proteinPer100g")
        val _columnIndexOfFatPer100g: Int = getColumnIndexOrThrow(_stmt, "fatPer100g")
        val _columnIndexOfSaturatedFatPer100g: Int = getColumnIndexOrThrow(_stmt, "saturatedFatPer100g")
        val _columnIndexOfFiberPer100g: Int = getColumnIndexOrThrow(_stmt, "fiberPer100g")
        val _columnIndexOfSaltPer100g: Int = getColumnIndexOrThrow(_stmt, "saltPer100g")
        val _columnIndexOfIsRecipe: Int = getColumnIndexOrThrow(_stmt, "isRecipe")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfExcludeFromSuggestions: Int = getColumnIndexOrThrow(_stmt, "excludeFromSuggestions")
        val _result: FoodEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // The id column is read as a 64-bit value and narrowed to the entity's Int.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCaloriesPer100g: Double
          _tmpCaloriesPer100g = _stmt.getDouble(_columnIndexOfCaloriesPer100g)
          val _tmpCarbsPer100g: Double
          _tmpCarbsPer100g = _stmt.getDouble(_columnIndexOfCarbsPer100g)
          val _tmpProteinPer100g: Double
          _tmpProteinPer100g = _stmt.getDouble(_columnIndexOfProteinPer100g)
          val _tmpFatPer100g: Double
          _tmpFatPer100g = _stmt.getDouble(_columnIndexOfFatPer100g)
          val _tmpSaturatedFatPer100g: Double
          _tmpSaturatedFatPer100g = _stmt.getDouble(_columnIndexOfSaturatedFatPer100g)
          val _tmpFiberPer100g: Double
          _tmpFiberPer100g = _stmt.getDouble(_columnIndexOfFiberPer100g)
          val _tmpSaltPer100g: Double
          _tmpSaltPer100g = _stmt.getDouble(_columnIndexOfSaltPer100g)
          val _tmp: Int
          // Any non-zero stored value counts as true. The adapters only ever write 1 or 0.
          _tmp = _stmt.getLong(_columnIndexOfIsRecipe).toInt()
          val _tmpIsRecipe: Boolean
          _tmpIsRecipe = _tmp != 0
          val _tmpRecipeId: Int?
          if (_stmt.isNull(_columnIndexOfRecipeId)) {
            _tmpRecipeId = null
          } else {
            _tmpRecipeId = _stmt.getLong(_columnIndexOfRecipeId).toInt()
          }
          val _tmpServerId: Int
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId).toInt()
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfExcludeFromSuggestions).toInt()
          val _tmpExcludeFromSuggestions: Boolean
          _tmpExcludeFromSuggestions = _tmp_1 != 0
          // Arguments are positional and must follow FoodEntity's constructor order. Swapping two
          // Double values would compile and quietly mix nutrients.
          _result = FoodEntity(_tmpId,_tmpBarcode,_tmpName,_tmpCaloriesPer100g,_tmpCarbsPer100g,_tmpProteinPer100g,_tmpFatPer100g,_tmpSaturatedFatPer100g,_tmpFiberPer100g,_tmpSaltPer100g,_tmpIsRecipe,_tmpRecipeId,_tmpServerId,_tmpAddedAt,_tmpExcludeFromSuggestions)
        } else {
          // With no matching row the method returns null. It does not throw.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a food by primary key using the same row mapping as getByBarcode. It returns null
   * when no row has that id, for example id 0, which insert never keeps as a key.
   */
  public override suspend fun getById(id: Int): FoodEntity? {
    val _sql: String = "SELECT * FROM foods WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The Int id is widened to Long for binding. Every Int fits, so no value changes.
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCaloriesPer100g: Int = getColumnIndexOrThrow(_stmt, "caloriesPer100g")
        val _columnIndexOfCarbsPer100g: Int = getColumnIndexOrThrow(_stmt, "carbsPer100g")
        val _columnIndexOfProteinPer100g: Int = getColumnIndexOrThrow(_stmt, "proteinPer100g")
        val _columnIndexOfFatPer100g: Int = getColumnIndexOrThrow(_stmt, "fatPer100g")
        val _columnIndexOfSaturatedFatPer100g: Int = getColumnIndexOrThrow(_stmt, "saturatedFatPer100g")
        val _columnIndexOfFiberPer100g: Int = getColumnIndexOrThrow(_stmt, "fiberPer100g")
        val _columnIndexOfSaltPer100g: Int = getColumnIndexOrThrow(_stmt, "saltPer100g")
        val _columnIndexOfIsRecipe: Int = getColumnIndexOrThrow(_stmt, "isRecipe")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfExcludeFromSuggestions: Int = getColumnIndexOrThrow(_stmt, "excludeFromSuggestions")
        val _result: FoodEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCaloriesPer100g: Double
          _tmpCaloriesPer100g = _stmt.getDouble(_columnIndexOfCaloriesPer100g)
          val _tmpCarbsPer100g: Double
          _tmpCarbsPer100g = _stmt.getDouble(_columnIndexOfCarbsPer100g)
          val _tmpProteinPer100g: Double
          _tmpProteinPer100g = _stmt.getDouble(_columnIndexOfProteinPer100g)
          val _tmpFatPer100g: Double
          _tmpFatPer100g = _stmt.getDouble(_columnIndexOfFatPer100g)
          val _tmpSaturatedFatPer100g: Double
          _tmpSaturatedFatPer100g = _stmt.getDouble(_columnIndexOfSaturatedFatPer100g)
          val _tmpFiberPer100g: Double
          _tmpFiberPer100g = _stmt.getDouble(_columnIndexOfFiberPer100g)
          val _tmpSaltPer100g: Double
          _tmpSaltPer100g = _stmt.getDouble(_columnIndexOfSaltPer100g)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRecipe).toInt()
          val _tmpIsRecipe: Boolean
          _tmpIsRecipe = _tmp != 0
          val _tmpRecipeId: Int?
          if (_stmt.isNull(_columnIndexOfRecipeId)) {
            _tmpRecipeId = null
          } else {
            _tmpRecipeId = _stmt.getLong(_columnIndexOfRecipeId).toInt()
          }
          val _tmpServerId: Int
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId).toInt()
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfExcludeFromSuggestions).toInt()
          val _tmpExcludeFromSuggestions: Boolean
          _tmpExcludeFromSuggestions = _tmp_1 != 0
          _result = FoodEntity(_tmpId,_tmpBarcode,_tmpName,_tmpCaloriesPer100g,_tmpCarbsPer100g,_tmpProteinPer100g,_tmpFatPer100g,_tmpSaturatedFatPer100g,_tmpFiberPer100g,_tmpSaltPer100g,_tmpIsRecipe,_tmpRecipeId,_tmpServerId,_tmpAddedAt,_tmpExcludeFromSuggestions)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds foods whose name contains the query text, sorted by name and capped at 30. It returns an
   * empty list when nothing matches.
   */
  public override suspend fun search(query: String): List<FoodEntity> {
    // The pattern is built in SQL as '%' || ? || '%', so the query "oat" becomes %oat% and matches
    // "Oatmeal" and "Goat cheese". SQLite's default LIKE ignores ASCII case. A % or _ typed in the
    // query also acts as a wildcard. An empty query matches every row, so the first 30 names come
    // back.
    val _sql: String = "SELECT * FROM foods WHERE name LIKE '%' || ? || '%' ORDER BY name LIMIT 30"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Only one argument is bound. The wildcards stay in the SQL, so the caller passes the raw
        // text.
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCaloriesPer100g: Int = getColumnIndexOrThrow(_stmt, "caloriesPer100g")
        val _columnIndexOfCarbsPer100g: Int = getColumnIndexOrThrow(_stmt, "carbsPer100g")
        val _columnIndexOfProteinPer100g: Int = getColumnIndexOrThrow(_stmt, "proteinPer100g")
        val _columnIndexOfFatPer100g: Int = getColumnIndexOrThrow(_stmt, "fatPer100g")
        val _columnIndexOfSaturatedFatPer100g: Int = getColumnIndexOrThrow(_stmt, "saturatedFatPer100g")
        val _columnIndexOfFiberPer100g: Int = getColumnIndexOrThrow(_stmt, "fiberPer100g")
        val _columnIndexOfSaltPer100g: Int = getColumnIndexOrThrow(_stmt, "saltPer100g")
        val _columnIndexOfIsRecipe: Int = getColumnIndexOrThrow(_stmt, "isRecipe")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfExcludeFromSuggestions: Int = getColumnIndexOrThrow(_stmt, "excludeFromSuggestions")
        val _result: MutableList<FoodEntity> = mutableListOf()
        // Unlike the single-row lookups, this loops until step() returns false and adds every row.
        // The result keeps the ORDER BY name order.
        while (_stmt.step()) {
          val _item: FoodEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCaloriesPer100g: Double
          _tmpCaloriesPer100g = _stmt.getDouble(_columnIndexOfCaloriesPer100g)
          val _tmpCarbsPer100g: Double
          _tmpCarbsPer100g = _stmt.getDouble(_columnIndexOfCarbsPer100g)
          val _tmpProteinPer100g: Double
          _tmpProteinPer100g = _stmt.getDouble(_columnIndexOfProteinPer100g)
          val _tmpFatPer100g: Double
          _tmpFatPer100g = _stmt.getDouble(_columnIndexOfFatPer100g)
          val _tmpSaturatedFatPer100g: Double
          _tmpSaturatedFatPer100g = _stmt.getDouble(_columnIndexOfSaturatedFatPer100g)
          val _tmpFiberPer100g: Double
          _tmpFiberPer100g = _stmt.getDouble(_columnIndexOfFiberPer100g)
          val _tmpSaltPer100g: Double
          _tmpSaltPer100g = _stmt.getDouble(_columnIndexOfSaltPer100g)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRecipe).toInt()
          val _tmpIsRecipe: Boolean
          _tmpIsRecipe = _tmp != 0
          val _tmpRecipeId: Int?
          if (_stmt.isNull(_columnIndexOfRecipeId)) {
            _tmpRecipeId = null
          } else {
            _tmpRecipeId = _stmt.getLong(_columnIndexOfRecipeId).toInt()
          }
          val _tmpServerId: Int
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId).toInt()
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfExcludeFromSuggestions).toInt()
          val _tmpExcludeFromSuggestions: Boolean
          _tmpExcludeFromSuggestions = _tmp_1 != 0
          _item = FoodEntity(_tmpId,_tmpBarcode,_tmpName,_tmpCaloriesPer100g,_tmpCarbsPer100g,_tmpProteinPer100g,_tmpFatPer100g,_tmpSaturatedFatPer100g,_tmpFiberPer100g,_tmpSaltPer100g,_tmpIsRecipe,_tmpRecipeId,_tmpServerId,_tmpAddedAt,_tmpExcludeFromSuggestions)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that runs the query for all foods in name order. It emits a new list each time
   * the foods table changes. The method itself does no database work, and the query first runs
   * when the flow is collected.
   */
  public override fun getAllFlow(): Flow<List<FoodEntity>> {
    val _sql: String = "SELECT * FROM foods ORDER BY name"
    // The table list tells createFlow which tables to watch. Every insert, update, delete or
    // markSynced on foods re-runs the query. The false argument means the query does not run
    // inside a transaction.
    return createFlow(__db, false, arrayOf("foods")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement belongs to one query run. It is closed after each emission's list is built,
      // and a later change prepares a new one.
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCaloriesPer100g: Int = getColumnIndexOrThrow(_stmt, "caloriesPer100g")
        val _columnIndexOfCarbsPer100g: Int = getColumnIndexOrThrow(_stmt, "carbsPer100g")
        val _columnIndexOfProteinPer100g: Int = getColumnIndexOrThrow(_stmt, "proteinPer100g")
        val _columnIndexOfFatPer100g: Int = getColumnIndexOrThrow(_stmt, "fatPer100g")
        val _columnIndexOfSaturatedFatPer100g: Int = getColumnIndexOrThrow(_stmt, "saturatedFatPer100g")
        val _columnIndexOfFiberPer100g: Int = getColumnIndexOrThrow(_stmt, "fiberPer100g")
        val _columnIndexOfSaltPer100g: Int = getColumnIndexOrThrow(_stmt, "saltPer100g")
        val _columnIndexOfIsRecipe: Int = getColumnIndexOrThrow(_stmt, "isRecipe")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfExcludeFromSuggestions: Int = getColumnIndexOrThrow(_stmt, "excludeFromSuggestions")
        val _result: MutableList<FoodEntity> = mutableListOf()
        // There is no LIMIT, so each emission holds the whole table.
        while (_stmt.step()) {
          val _item: FoodEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCaloriesPer100g: Double
          _tmpCaloriesPer100g = _stmt.getDouble(_columnIndexOfCaloriesPer100g)
          val _tmpCarbsPer100g: Double
          _tmpCarbsPer100g = _stmt.getDouble(_columnIndexOfCarbsPer100g)
          val _tmpProteinPer100g: Double
          _tmpProteinPer100g = _stmt.getDouble(_columnIndexOfProteinPer100g)
          val _tmpFatPer100g: Double
          _tmpFatPer100g = _stmt.getDouble(_columnIndexOfFatPer100g)
          val _tmpSaturatedFatPer100g: Double
          _tmpSaturatedFatPer100g = _stmt.getDouble(_columnIndexOfSaturatedFatPer100g)
          val _tmpFiberPer100g: Double
          _tmpFiberPer100g = _stmt.getDouble(_columnIndexOfFiberPer100g)
          val _tmpSaltPer100g: Double
          _tmpSaltPer100g = _stmt.getDouble(_columnIndexOfSaltPer100g)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRecipe).toInt()
          val _tmpIsRecipe: Boolean
          _tmpIsRecipe = _tmp != 0
          val _tmpRecipeId: Int?
          if (_stmt.isNull(_columnIndexOfRecipeId)) {
            _tmpRecipeId = null
          } else {
            _tmpRecipeId = _stmt.getLong(_columnIndexOfRecipeId).toInt()
          }
          val _tmpServerId: Int
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId).toInt()
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfExcludeFromSuggestions).toInt()
          val _tmpExcludeFromSuggestions: Boolean
          _tmpExcludeFromSuggestions = _tmp_1 != 0
          _item = FoodEntity(_tmpId,_tmpBarcode,_tmpName,_tmpCaloriesPer100g,_tmpCarbsPer100g,_tmpProteinPer100g,_tmpFatPer100g,_tmpSaturatedFatPer100g,_tmpFiberPer100g,_tmpSaltPer100g,_tmpIsRecipe,_tmpRecipeId,_tmpServerId,_tmpAddedAt,_tmpExcludeFromSuggestions)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every food whose serverId is still 0. These are rows never passed to markSynced with a
   * non-zero id. There is no ORDER BY, so the list order is up to SQLite.
   */
  public override suspend fun getUnsyncedFoods(): List<FoodEntity> {
    // The literal 0 is written in the SQL, so no arguments are bound. The insert adapter stores
    // serverId as given, so a food inserted with serverId 0 shows up here until it is marked.
    val _sql: String = "SELECT * FROM foods WHERE serverId = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCaloriesPer100g: Int = getColumnIndexOrThrow(_stmt, "caloriesPer100g")
        val _columnIndexOfCarbsPer100g: Int = getColumnIndexOrThrow(_stmt, "carbsPer100g")
        val _columnIndexOfProteinPer100g: Int = getColumnIndexOrThrow(_stmt, "proteinPer100g")
        val _columnIndexOfFatPer100g: Int = getColumnIndexOrThrow(_stmt, "fatPer100g")
        val _columnIndexOfSaturatedFatPer100g: Int = getColumnIndexOrThrow(_stmt, "saturatedFatPer100g")
        val _columnIndexOfFiberPer100g: Int = getColumnIndexOrThrow(_stmt, "fiberPer100g")
        val _columnIndexOfSaltPer100g: Int = getColumnIndexOrThrow(_stmt, "saltPer100g")
        val _columnIndexOfIsRecipe: Int = getColumnIndexOrThrow(_stmt, "isRecipe")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfExcludeFromSuggestions: Int = getColumnIndexOrThrow(_stmt, "excludeFromSuggestions")
        val _result: MutableList<FoodEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FoodEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCaloriesPer100g: Double
          _tmpCaloriesPer100g = _stmt.getDouble(_columnIndexOfCaloriesPer100g)
          val _tmpCarbsPer100g: Double
          _tmpCarbsPer100g = _stmt.getDouble(_columnIndexOfCarbsPer100g)
          val _tmpProteinPer100g: Double
          _tmpProteinPer100g = _stmt.getDouble(_columnIndexOfProteinPer100g)
          val _tmpFatPer100g: Double
          _tmpFatPer100g = _stmt.getDouble(_columnIndexOfFatPer100g)
          val _tmpSaturatedFatPer100g: Double
          _tmpSaturatedFatPer100g = _stmt.getDouble(_columnIndexOfSaturatedFatPer100g)
          val _tmpFiberPer100g: Double
          _tmpFiberPer100g = _stmt.getDouble(_columnIndexOfFiberPer100g)
          val _tmpSaltPer100g: Double
          _tmpSaltPer100g = _stmt.getDouble(_columnIndexOfSaltPer100g)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRecipe).toInt()
          val _tmpIsRecipe: Boolean
          _tmpIsRecipe = _tmp != 0
          val _tmpRecipeId: Int?
          if (_stmt.isNull(_columnIndexOfRecipeId)) {
            _tmpRecipeId = null
          } else {
            _tmpRecipeId = _stmt.getLong(_columnIndexOfRecipeId).toInt()
          }
          val _tmpServerId: Int
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId).toInt()
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfExcludeFromSuggestions).toInt()
          val _tmpExcludeFromSuggestions: Boolean
          _tmpExcludeFromSuggestions = _tmp_1 != 0
          _item = FoodEntity(_tmpId,_tmpBarcode,_tmpName,_tmpCaloriesPer100g,_tmpCarbsPer100g,_tmpProteinPer100g,_tmpFatPer100g,_tmpSaturatedFatPer100g,_tmpFiberPer100g,_tmpSaltPer100g,_tmpIsRecipe,_tmpRecipeId,_tmpServerId,_tmpAddedAt,_tmpExcludeFromSuggestions)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every food whose name exactly equals one of the given names. The SQL is built per call
   * because the number of placeholders depends on the list size.
   */
  public override suspend fun getByNames(names: List<String>): List<FoodEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM foods WHERE name IN (")
    val _inputSize: Int = names.size
    // Writes one comma-separated ? per name. For names ["Oats", "Milk"] the statement becomes
    // SELECT * FROM foods WHERE name IN (?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    // The SQL is finished before the connection is taken, so the bind loop below must produce
    // exactly _inputSize values.
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Binds names in list order to placeholders 1 to n. _argIndex starts at 1 and rises once
        // per name, keeping both counts equal. A name repeated in the list still returns each
        // matching row only once, because IN tests membership.
        for (_item: String in names) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCaloriesPer100g: Int = getColumnIndexOrThrow(_stmt, "caloriesPer100g")
        val _columnIndexOfCarbsPer100g: Int = getColumnIndexOrThrow(_stmt, "carbsPer100g")
        val _columnIndexOfProteinPer100g: Int = getColumnIndexOrThrow(_stmt, "proteinPer100g")
        val _columnIndexOfFatPer100g: Int = getColumnIndexOrThrow(_stmt, "fatPer100g")
        val _columnIndexOfSaturatedFatPer100g: Int = getColumnIndexOrThrow(_stmt, "saturatedFatPer100g")
        val _columnIndexOfFiberPer100g: Int = getColumnIndexOrThrow(_stmt, "fiberPer100g")
        val _columnIndexOfSaltPer100g: Int = getColumnIndexOrThrow(_stmt, "saltPer100g")
        val _columnIndexOfIsRecipe: Int = getColumnIndexOrThrow(_stmt, "isRecipe")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfExcludeFromSuggestions: Int = getColumnIndexOrThrow(_stmt, "excludeFromSuggestions")
        val _result: MutableList<FoodEntity> = mutableListOf()
        // There is no ORDER BY, so results need not follow the order of the names list. Callers
        // that pair results with inputs should match on name.
        while (_stmt.step()) {
          val _item_1: FoodEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCaloriesPer100g: Double
          _tmpCaloriesPer100g = _stmt.getDouble(_columnIndexOfCaloriesPer100g)
          val _tmpCarbsPer100g: Double
          _tmpCarbsPer100g = _stmt.getDouble(_columnIndexOfCarbsPer100g)
          val _tmpProteinPer100g: Double
          _tmpProteinPer100g = _stmt.getDouble(_columnIndexOfProteinPer100g)
          val _tmpFatPer100g: Double
          _tmpFatPer100g = _stmt.getDouble(_columnIndexOfFatPer100g)
          val _tmpSaturatedFatPer100g: Double
          _tmpSaturatedFatPer100g = _stmt.getDouble(_columnIndexOfSaturatedFatPer100g)
          val _tmpFiberPer100g: Double
          _tmpFiberPer100g = _stmt.getDouble(_columnIndexOfFiberPer100g)
          val _tmpSaltPer100g: Double
          _tmpSaltPer100g = _stmt.getDouble(_columnIndexOfSaltPer100g)
          val _tmpIsRecipe: Boolean
          // Here the 1/0 flag is decoded in one step. The result is the same as the two-step form
          // in the other readers.
          _tmpIsRecipe = _stmt.getLong(_columnIndexOfIsRecipe).toInt() != 0
          val _tmpRecipeId: Int?
          if (_stmt.isNull(_columnIndexOfRecipeId)) {
            _tmpRecipeId = null
          } else {
            _tmpRecipeId = _stmt.getLong(_columnIndexOfRecipeId).toInt()
          }
          val _tmpServerId: Int
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId).toInt()
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfExcludeFromSuggestions).toInt()
          val _tmpExcludeFromSuggestions: Boolean
          _tmpExcludeFromSuggestions = _tmp != 0
          _item_1 = FoodEntity(_tmpId,_tmpBarcode,_tmpName,_tmpCaloriesPer100g,_tmpCarbsPer100g,_tmpProteinPer100g,_tmpFatPer100g,_tmpSaturatedFatPer100g,_tmpFiberPer100g,_tmpSaltPer100g,_tmpIsRecipe,_tmpRecipeId,_tmpServerId,_tmpAddedAt,_tmpExcludeFromSuggestions)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one food whose name exactly equals the argument, or null. Unlike search, no wildcards
   * are added. If several rows share the name, LIMIT 1 without ORDER BY lets SQLite choose which
   * one comes back.
   */
  public override suspend fun getByName(name: String): FoodEntity? {
    val _sql: String = "SELECT * FROM foods WHERE name = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The name is bound as a parameter, so characters such as % or _ match literally under the
        // = comparison.
        _stmt.bindText(_argIndex, name)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCaloriesPer100g: Int = getColumnIndexOrThrow(_stmt, "caloriesPer100g")
        val _columnIndexOfCarbsPer100g: Int = getColumnIndexOrThrow(_stmt, "carbsPer100g")
        val _columnIndexOfProteinPer100g: Int = getColumnIndexOrThrow(_stmt, "proteinPer100g")
        val _columnIndexOfFatPer100g: Int = getColumnIndexOrThrow(_stmt, "fatPer100g")
        val _columnIndexOfSaturatedFatPer100g: Int = getColumnIndexOrThrow(_stmt, "saturatedFatPer100g")
        val _columnIndexOfFiberPer100g: Int = getColumnIndexOrThrow(_stmt, "fiberPer100g")
        val _columnIndexOfSaltPer100g: Int = getColumnIndexOrThrow(_stmt, "saltPer100g")
        val _columnIndexOfIsRecipe: Int = getColumnIndexOrThrow(_stmt, "isRecipe")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfExcludeFromSuggestions: Int = getColumnIndexOrThrow(_stmt, "excludeFromSuggestions")
        val _result: FoodEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCaloriesPer100g: Double
          _tmpCaloriesPer100g = _stmt.getDouble(_columnIndexOfCaloriesPer100g)
          val _tmpCarbsPer100g: Double
          _tmpCarbsPer100g = _stmt.getDouble(_columnIndexOfCarbsPer100g)
          val _tmpProteinPer100g: Double
          _tmpProteinPer100g = _stmt.getDouble(_columnIndexOfProteinPer100g)
          val _tmpFatPer100g: Double
          _tmpFatPer100g = _stmt.getDouble(_columnIndexOfFatPer100g)
          val _tmpSaturatedFatPer100g: Double
          _tmpSaturatedFatPer100g = _stmt.getDouble(_columnIndexOfSaturatedFatPer100g)
          val _tmpFiberPer100g: Double
          _tmpFiberPer100g = _stmt.getDouble(_columnIndexOfFiberPer100g)
          val _tmpSaltPer100g: Double
          _tmpSaltPer100g = _stmt.getDouble(_columnIndexOfSaltPer100g)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRecipe).toInt()
          val _tmpIsRecipe: Boolean
          _tmpIsRecipe = _tmp != 0
          val _tmpRecipeId: Int?
          if (_stmt.isNull(_columnIndexOfRecipeId)) {
            _tmpRecipeId = null
          } else {
            _tmpRecipeId = _stmt.getLong(_columnIndexOfRecipeId).toInt()
          }
          val _tmpServerId: Int
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId).toInt()
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfExcludeFromSuggestions).toInt()
          val _tmpExcludeFromSuggestions: Boolean
          _tmpExcludeFromSuggestions = _tmp_1 != 0
          _result = FoodEntity(_tmpId,_tmpBarcode,_tmpName,_tmpCaloriesPer100g,_tmpCarbsPer100g,_tmpProteinPer100g,_tmpFatPer100g,_tmpSaturatedFatPer100g,_tmpFiberPer100g,_tmpSaltPer100g,_tmpIsRecipe,_tmpRecipeId,_tmpServerId,_tmpAddedAt,_tmpExcludeFromSuggestions)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the foods flagged as recipes that also carry a recipe id. Rows with isRecipe set but
   * recipeId NULL, and rows with a recipeId but isRecipe 0, are both left out.
   */
  public override suspend fun getRecipeFoods(): List<FoodEntity> {
    // isRecipe = 1 matches the value the adapters write for true. No arguments are bound.
    val _sql: String = "SELECT * FROM foods WHERE isRecipe = 1 AND recipeId IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCaloriesPer100g: Int = getColumnIndexOrThrow(_stmt, "caloriesPer100g")
        val _columnIndexOfCarbsPer100g: Int = getColumnIndexOrThrow(_stmt, "carbsPer100g")
        val _columnIndexOfProteinPer100g: Int = getColumnIndexOrThrow(_stmt, "proteinPer100g")
        val _columnIndexOfFatPer100g: Int = getColumnIndexOrThrow(_stmt, "fatPer100g")
        val _columnIndexOfSaturatedFatPer100g: Int = getColumnIndexOrThrow(_stmt, "saturatedFatPer100g")
        val _columnIndexOfFiberPer100g: Int = getColumnIndexOrThrow(_stmt, "fiberPer100g")
        val _columnIndexOfSaltPer100g: Int = getColumnIndexOrThrow(_stmt, "saltPer100g")
        val _columnIndexOfIsRecipe: Int = getColumnIndexOrThrow(_stmt, "isRecipe")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "serverId")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfExcludeFromSuggestions: Int = getColumnIndexOrThrow(_stmt, "excludeFromSuggestions")
        val _result: MutableList<FoodEntity> = mutableListOf()
        // Every qualifying row is returned, and the order is not specified.
        while (_stmt.step()) {
          val _item: FoodEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBarcode: String?
          if (_stmt.isNull(_columnIndexOfBarcode)) {
            _tmpBarcode = null
          } else {
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCaloriesPer100g: Double
          _tmpCaloriesPer100g = _stmt.getDouble(_columnIndexOfCaloriesPer100g)
          val _tmpCarbsPer100g: Double
          _tmpCarbsPer100g = _stmt.getDouble(_columnIndexOfCarbsPer100g)
          val _tmpProteinPer100g: Double
          _tmpProteinPer100g = _stmt.getDouble(_columnIndexOfProteinPer100g)
          val _tmpFatPer100g: Double
          _tmpFatPer100g = _stmt.getDouble(_columnIndexOfFatPer100g)
          val _tmpSaturatedFatPer100g: Double
          _tmpSaturatedFatPer100g = _stmt.getDouble(_columnIndexOfSaturatedFatPer100g)
          val _tmpFiberPer100g: Double
          _tmpFiberPer100g = _stmt.getDouble(_columnIndexOfFiberPer100g)
          val _tmpSaltPer100g: Double
          _tmpSaltPer100g = _stmt.getDouble(_columnIndexOfSaltPer100g)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRecipe).toInt()
          val _tmpIsRecipe: Boolean
          _tmpIsRecipe = _tmp != 0
          val _tmpRecipeId: Int?
          if (_stmt.isNull(_columnIndexOfRecipeId)) {
            _tmpRecipeId = null
          } else {
            _tmpRecipeId = _stmt.getLong(_columnIndexOfRecipeId).toInt()
          }
          val _tmpServerId: Int
          _tmpServerId = _stmt.getLong(_columnIndexOfServerId).toInt()
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfExcludeFromSuggestions).toInt()
          val _tmpExcludeFromSuggestions: Boolean
          _tmpExcludeFromSuggestions = _tmp_1 != 0
          _item = FoodEntity(_tmpId,_tmpBarcode,_tmpName,_tmpCaloriesPer100g,_tmpCarbsPer100g,_tmpProteinPer100g,_tmpFatPer100g,_tmpSaturatedFatPer100g,_tmpFiberPer100g,_tmpSaltPer100g,_tmpIsRecipe,_tmpRecipeId,_tmpServerId,_tmpAddedAt,_tmpExcludeFromSuggestions)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records the server id for the local row localId. After this, the row leaves getUnsyncedFoods,
   * unless serverId is 0. It runs in a writable transaction, and the change re-runs any collected
   * getAllFlow.
   */
  public override suspend fun markSynced(localId: Int, serverId: Int) {
    // Only serverId changes. The other columns, and the row's place in search and getAllFlow
    // results, stay the same.
    val _sql: String = "UPDATE foods SET serverId = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The first placeholder in the SQL is serverId, so it is bound before the id in the WHERE
        // clause.
        _stmt.bindLong(_argIndex, serverId.toLong())
        // _argIndex is set to 2 directly, because exactly two parameters are bound, in fixed
        // order.
        _argIndex = 2
        _stmt.bindLong(_argIndex, localId.toLong())
        // A single step() runs the UPDATE. No rows come back. If no row has localId, nothing
        // changes and no error is raised.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every column is read and written with the built-in bind and get calls for Long, Double and
   * text, with booleans encoded as 1/0. So this DAO declares no type converters, and the list is
   * always empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
