/*
 * Keeps the service list for one category as LiveData, shared by everything that gets this view
 * model from the same owner. requestServices calls the products repo by name through Reflect and
 * publishes non-empty results. An empty result instead toggles static views on
 * ProductServicesActivity. Pending subscriptions are cleared when the view model is cleared.
 */
package com.eltelor.products;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class ProductServicesViewModel extends ViewModel {
    private MutableLiveData<List<IProductServicee>> services = null;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Creates the LiveData lazily. It must be called before requestServices, because onNext writes
     * to the field directly.
     */
    public MutableLiveData<List<IProductServicee>> getServices() {
        if (services == null) {
            services = new MutableLiveData<List<IProductServicee>>();
        }
        return services;
    }

    public void requestServices( Context context,  String category) {

        // The category goes to the repo method as an extra argument, and the cast of the result is
        // unchecked.
        Observable<List<IProductServicee>> productServicesObservable = (Observable<List<IProductServicee>>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "getProductServices", context, category);

        disposables.add(productServicesObservable.subscribeWith(new DisposableObserver<List<IProductServicee>>() {
            @Override
            public void onNext(List<IProductServicee> iProductServicees) {
                // setValue must run on the main thread, so the repo has to emit there. The loop
                // sets the same list once per element.
                if (iProductServicees.size() > 0) {
                    for (int i = 0; i < iProductServicees.size(); i++) {
                        services.setValue(iProductServicees);
                    }
                } else {
                    // For an empty result it shows noEvent and hides the services grid through
                    // static fields, which must already be initialised.
                    new ProductServicesActivity();
                    ProductServicesActivity.noEvent.setVisibility(View.VISIBLE);
                    new ProductServicesActivity();
                    ProductServicesActivity.services.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, and the LiveData keeps its previous value.
                e.printStackTrace();

            }

            @Override
            public void onComplete() {

            }
        }));


    }

    @Override
    protected void onCleared() {
        disposables.clear();
        super.onCleared();
    }
}
