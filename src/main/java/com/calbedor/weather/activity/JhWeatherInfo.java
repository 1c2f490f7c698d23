/*
 * Holds a weather report parsed from JSON by Gson, where each result carries a city, a PM2.5
 * value, a list of index entries and a list of daily forecasts. create turns a JSON string into
 * this object, and getTodayWeather then searches the forecasts of every result for the one whose
 * date text contains the Chinese weekday label built by getWeekAndDay.
 */
package com.calbedor.weather.activity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 天气实体类对象
 */
public class JhWeatherInfo implements Serializable {
    private String error;
    private String status;
    private String date;
    public ArrayList<Result> results = new ArrayList<Result>();

    public static class Result implements Serializable {
        public String currentCity;
        public String pm25;
        public ArrayList<Index> index = new ArrayList<Index>();
        public ArrayList<Weather> weather_data = new ArrayList<Weather>();

        /**
         * Copies the elements of the given lists into this result's own lists instead of keeping
         * the caller's list objects, so later changes to those lists do not reach this result.
         */
        public Result(String currentCity, String pm25, ArrayList <Index> index, ArrayList <Weather> weather_data) {
            this.currentCity = currentCity;
            this.pm25 = pm25;
            this.index.clear();
            this.index.addAll(index);
            this.weather_data.addAll(weather_data);
        }
    }


    public static class Index implements Serializable {
        public String title;
        public String zs;
        public String tipt;
        public String des;

        public Index(String title, String zs, String tipt, String des) {
            this.title = title;
            this.zs = zs;
            this.tipt = tipt;
            this.des = des;
        }

    }

    //实体类数据
    public static class Weather implements Serializable {
        public String date;
        public String dayPictureUrl;
        public String weather;
        public String wind;
        public String nightPictureUrl;
        public String temperature;
        public Weather(String date, String dayPictureUrl, String nightPictureUrl, String weather,
                       String wind, String temperature) {
            this.date = date;
            this.dayPictureUrl = dayPictureUrl;
            this.weather = weather;
            this.wind = wind;
            this.nightPictureUrl = nightPictureUrl;
            this.temperature = temperature;
        }
    }

    /**
     * Gson fills fields by matching JSON key names, so names such as currentCity and weather_data
     * must equal the feed's keys exactly.
     */
    public static JhWeatherInfo create(String json) {
        Gson gson = new Gson();
        JhWeatherInfo weatherInfo = gson.fromJson(json, JhWeatherInfo.class);
        return weatherInfo;
    }

    /**
     * Returns the first forecast across all results whose date contains today's label, for example
     * 周三 on a Wednesday, or null when nothing matches or results is empty. The label is rebuilt
     * for each entry checked.
     */
    public Weather getTodayWeather() {
        for(Result result :results){
            for(Weather weather : result.weather_data){
                    if (weather.date.contains(getWeekAndDay())){
                        return weather;
                    }
            }
        }
        return null;
    }
    public String getWeekAndDay() {
        Calendar c = Calendar.getInstance();
        // Calendar numbers Sunday as 1 through Saturday as 7, and this shifts it to Monday as 1
        // through Sunday as 7. On a Wednesday the value 4 becomes 3, which selects 三.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY) {
            dayOfWeek = 7;
        } else {
            dayOfWeek -= 1;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("周");
        switch (dayOfWeek) {
            case 1:
                sb.append("一");
                break;
            case 2:
                sb.append("二");
                break;
            case 3:
                sb.append("三");
                break;
            case 4:
                sb.append("四");
                break;
            case 5:
                sb.append("五");
                break;
            case 6:
                sb.append("六");
                break;
            case 7:
                sb.append("日");
                break;
        }
        return sb.toString();
    }

}
