/*
 * Converts service info between JSON and ServiceInfoModel through one shared Gson held in a
 * supplier. That Gson handles ArrayList<ServerUrlModel> with GsonListAdapter, which writes and
 * reads a JSON array one element at a time using Gson's own adapter for ServerUrlModel. parse
 * returns null instead of throwing on any failure.
 */
package com.obronix.common.serviceinfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.obronix.common.serviceinfo.model.ServerUrlModel;
import com.obronix.common.serviceinfo.model.ServiceInfoModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class Parser {
    /**
     * GsonListAdapter.getAdapter also reads this supplier, so element adapters come from the same
     * Gson that holds the list adapter.
     */
    private static final Supplier<Gson> gsonSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<Gson>() {
        @Override
        public Gson get() {
            return new GsonBuilder()
                    .registerTypeAdapter(new TypeToken<ArrayList<ServerUrlModel>>() {
                    }.getType(), new GsonListAdapter<ServerUrlModel>() {
                        @Override
                        protected Class<ServerUrlModel> getType() {
                            return ServerUrlModel.class;
                        }
                    })
                    .create();
        }
    }));

    private Parser() {
    }

    static String toJson(Object object) {
        return gsonSupplier.get().toJson(object);
    }

    static ServiceInfoModel parse(String json) {
        try {
            // Any exception, such as malformed JSON, yields null, so callers must handle null.
            // Gson also returns null for a null or empty input.
            return gsonSupplier.get().fromJson(json, ServiceInfoModel.class);
        } catch (Exception ignored) {
            return null;
        }
    }

    abstract static class GsonListAdapter<T> extends TypeAdapter<List<T>> {

        @Override
        public void write(JsonWriter out, List<T> value) throws IOException {
            // A null list is written as a JSON null, so the writer can close or drop the field name
            // that is already open.
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginArray();
            for (T v : value) {
                getAdapter().write(out, v);
            }
            out.endArray();
        }

        @Override
        public List<T> read(JsonReader in) throws IOException {
            // The input must be a JSON array: a JSON null or an object makes beginArray throw, and
            // parse turns that into null.
            List<T> list = new ArrayList<>();
            in.beginArray();
            while (in.hasNext()) {
                list.add(getAdapter().read(in));
            }
            in.endArray();
            return list;
        }

        private TypeAdapter<T> getAdapter() {
            return gsonSupplier.get().getAdapter(getType());
        }

        /**
         * Subclasses name the element class because the type argument T is erased at runtime.
         */
        protected abstract Class<T> getType();
    }
}
