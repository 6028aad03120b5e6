// Stand-in for the SDK's modified copy of Retrofit 2 (Callback).
package com.valderia.core.network.retrofit2;

public interface Callback<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
