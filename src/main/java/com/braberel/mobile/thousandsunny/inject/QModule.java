/*
 * Binds each service, repository, DAO and store interface to the concrete class Guice builds when
 * that interface is injected. All bindings are linked bindings made in configure(), so an
 * injection point asking for UserService receives a UserManager and one asking for PayApi receives
 * a PayApiImpl.
 */
package com.braberel.mobile.thousandsunny.inject;

import com.google.inject.AbstractModule;

import unnamed.UserService;
import unnamed.UserManager;
import unnamed.ResourceLoader;
import unnamed.ResourceLoaderImpl;
import unnamed.PayApi;
import unnamed.PayApiImpl;
import unnamed.CityRepository;
import unnamed.CityRepositoryImpl;
import unnamed.HistoryKeywordDao;
import unnamed.GoodsDetailService;
import unnamed.GoodsDetailRepository;
import unnamed.SearchProvider;
import unnamed.BranchDataSource;
import unnamed.GoodsSearchService;
import unnamed.GoodsSearchRepository;
import unnamed.RefundService;
import unnamed.OrderRepository;
import unnamed.GoodsCollectStore;
import unnamed.GoodsCollectDatabase;
import unnamed.OrderListDao;
import unnamed.DictDataDao;
import unnamed.GoodsDao;
import unnamed.DictSignDao;
import unnamed.OrderCountDao;
import unnamed.DictTypeDao;
import unnamed.HistoryStore;

public class QModule extends AbstractModule {

    @Override
    protected void configure() {

        bind(UserService.class).to(UserManager.class);

        bind(ResourceLoader.class).to(ResourceLoaderImpl.class);

        bind(PayApi.class).to(PayApiImpl.class);

        bind(CityRepository.class).to(CityRepositoryImpl.class);

        // Interface and implementation names need not match here. OrderListDao, GoodsDao and
        // OrderCountDao resolve to the three Dict*Dao classes, so editing one of these lines
        // changes what every injection point of that interface receives.
        bind(OrderListDao.class).to(DictDataDao.class);

        bind(GoodsDao.class).to(DictSignDao.class);

        bind(OrderCountDao.class).to(DictTypeDao.class);

        bind(HistoryStore.class).to(HistoryKeywordDao.class);

        // These four bindings route service and provider interfaces to repository or data source
        // classes. SearchProvider, for example, is served by BranchDataSource.
        bind(GoodsDetailService.class).to(GoodsDetailRepository.class);
        bind(SearchProvider.class).to(BranchDataSource.class);
        bind(GoodsSearchService.class).to(GoodsSearchRepository.class);
        bind(RefundService.class).to(OrderRepository.class);

        bind(GoodsCollectStore.class).to(GoodsCollectDatabase.class);
    }
}
