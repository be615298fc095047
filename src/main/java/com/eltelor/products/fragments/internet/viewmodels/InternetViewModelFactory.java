/*
 * Lets a ViewModelProvider build an InternetViewModel, which needs a repository argument that the
 * default no-argument factory cannot supply.
 */
package com.eltelor.products.fragments.internet.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.eltelor.products.fragments.internet.repositories.InternetRepository;

public class InternetViewModelFactory implements ViewModelProvider.Factory {
    private final InternetRepository internetRepository;

    public InternetViewModelFactory(InternetRepository internetRepository) {
        this.internetRepository = internetRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public  <T extends ViewModel> T create(@NonNull Class<T> modalClass) {
        // Every call returns a new InternetViewModel wrapping the same repository held by this
        // factory, whichever class is requested.
        return (T) new InternetViewModel(this.internetRepository);
    }
}
