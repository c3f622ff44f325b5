/*
 * Supplies app-wide singletons through Hilt: the Room database and its DAOs, plus two separate
 * network stacks, each an OkHttpClient feeding a Retrofit that builds an API service. The @Named
 * qualifiers keep the stacks apart, so the backend service receives the server Retrofit and
 * client, and the product lookup gets the openfoodfacts ones. The backend client reads its address
 * and key from the nutritrack_sync preferences on every request, so changes to those values apply
 * without rebuilding any singleton.
 */
package com.example.nutritrack.di

import android.content.Context
import androidx.room.Room
import com.example.nutritrack.data.local.FoodDao
import com.example.nutritrack.data.local.MealLogDao
import com.example.nutritrack.data.local.NutriTrackDatabase
import com.example.nutritrack.data.local.RecipeDao
import com.example.nutritrack.data.remote.NutriTrackApiService
import com.example.nutritrack.data.remote.OpenFoodFactsService
import com.example.nutritrack.util.UserPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideDatabase(
        @ApplicationContext context: Context
    ): NutriTrackDatabase {
        // Each migration is a one-version step, and Room runs consecutive steps in order, so an
        // older file is upgraded through every intermediate version.
        return Room.databaseBuilder(
            context,
            NutriTrackDatabase::class.java,
            "nutritrack.db"
        )
            .addMigrations(
                NutriTrackDatabase.MIGRATION_3_4,
                NutriTrackDatabase.MIGRATION_4_5,
                NutriTrackDatabase.MIGRATION_5_6,
                NutriTrackDatabase.MIGRATION_6_7,
                NutriTrackDatabase.MIGRATION_7_8,
                NutriTrackDatabase.MIGRATION_8_9,
                NutriTrackDatabase.MIGRATION_9_10
            )
            .build()
    }

    /**
     * The DAO providers are unscoped, so each injection asks the singleton database for its DAO,
     * while the database itself is built only once.
     */
    @Provides
    fun provideFoodDao(db: NutriTrackDatabase): FoodDao = db.foodDao()

    @Provides
    fun provideMealLogDao(db: NutriTrackDatabase): MealLogDao = db.mealLogDao()

    @Provides
    fun provideRecipeDao(db: NutriTrackDatabase): RecipeDao = db.recipeDao()

    // OkHttp para OpenFoodFacts — sin autenticación
    @Provides
    @Singleton
    @Named("openfoodfacts")
    fun provideOpenFoodFactsOkHttpClient(): OkHttpClient {
        // This client sends no authentication, and the BASIC logger records only request and
        // response lines; connects wait up to 10 seconds and reads up to 15.
        return OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            })
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    // OkHttp para el backend propio — con autenticación por API Key
    @Provides
    @Singleton
    @Named("server")
    fun provideServerOkHttpClient(@ApplicationContext context: Context): OkHttpClient {
        // The preferences object is fetched once, but both interceptors call getString on it for
        // each request, which is why later edits are seen.
        val prefs = context.getSharedPreferences("nutritrack_sync", Context.MODE_PRIVATE)
        // URL leída por request de SharedPreferences: si "server_url" no es válida,
        // se omite la reescritura de base URL y la request procede sin modificar.
        val dynamicUrlInterceptor = Interceptor { chain ->
            val baseUrl = prefs.getString("server_url", UserPreferences.DEFAULT_SERVER_URL) ?: UserPreferences.DEFAULT_SERVER_URL
            // A missing or unparsable URL gives null, and the request then goes out unchanged to
            // the Retrofit base address.
            val newBase = baseUrl.toHttpUrlOrNull()
            if (newBase == null) {
                chain.proceed(chain.request())
            } else {
                val original = chain.request()
                // Only scheme, host and port are copied, so any path inside server_url is dropped
                // and the Retrofit path, such as foods/search, is kept as it is.
                val newUrl = original.url.newBuilder()
                    .scheme(newBase.scheme)
                    .host(newBase.host)
                    .port(newBase.port)
                    .build()
                chain.proceed(original.newBuilder().url(newUrl).build())
            }
        }
        // la key se relee por request; una key vacía no se envía.
        val apiKeyInterceptor = Interceptor { chain ->
            val apiKey = prefs.getString("api_key", "") ?: ""
            val original = chain.request()
            // isBlank also skips keys made only of whitespace; otherwise header replaces any
            // X-API-Key value already on the request.
            if (apiKey.isBlank()) chain.proceed(original)
            else chain.proceed(
                original.newBuilder().header("X-API-Key", apiKey).build()
            )
        }
        // Application interceptors run in the order they are added: the logger sees the request
        // before the URL rewrite and the key header, then the rewrite runs, then the key is added.
        return OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            })
            .addInterceptor(dynamicUrlInterceptor)
            .addInterceptor(apiKeyInterceptor)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    // Retrofit apuntando al backend propio — la base es un placeholder;
    // la URL real la reescribe dynamicUrlInterceptor por request.
    @Provides
    @Singleton
    @Named("server")
    fun provideServerRetrofit(@Named("server") serverClient: OkHttpClient): Retrofit {
        // Retrofit resolves each relative endpoint against this base before the interceptor
        // overwrites scheme, host and port, so only the root path of this value reaches the
        // server.
        return Retrofit.Builder()
            .baseUrl("http://10.0.2.2:8000/")
            .client(serverClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    // Retrofit apuntando a OpenFoodFacts
    @Provides
    @Singleton
    @Named("openfoodfacts")
    fun provideOpenFoodFactsRetrofit(@Named("openfoodfacts") client: OkHttpClient): Retrofit {
        // Retrofit rejects a base URL that does not end in a slash, so a value set through the
        // property must end in one, as the default does.
        return Retrofit.Builder()
            // The system property "openfoodfacts.url" points it elsewhere (the stand-in, in tests).
            .baseUrl(System.getProperty("openfoodfacts.url", "https://world.openfoodfacts.org/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    // API Service del backend propio
    @Provides
    @Singleton
    fun provideApiService(@Named("server") retrofit: Retrofit): NutriTrackApiService {
        // create returns a Retrofit-generated implementation of the interface, and the singleton
        // scope means every consumer shares it and its client.
        return retrofit.create(NutriTrackApiService::class.java)
    }

    // API Service de Open Food Facts
    @Provides
    @Singleton
    fun provideOpenFoodFactsService(@Named("openfoodfacts") retrofit: Retrofit): OpenFoodFactsService {
        // Same pattern as the backend service, bound to the openfoodfacts Retrofit.
        return retrofit.create(OpenFoodFactsService::class.java)
    }
}
