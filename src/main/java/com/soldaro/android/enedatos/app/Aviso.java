/*
 * Holds one classified listing as parsed strings and derives display text from them:
 * getValorCurrency turns a numeric valor into a currency string, and the two join methods merge
 * the name pair and the phone pair with a space. Instances are built once per JSON entry and have
 * no setters, so their values do not change afterwards.
 */
package com.soldaro.android.enedatos.app;

import java.text.NumberFormat;
import java.util.Locale;

public class Aviso {
	private String titulo;
	private String image;
	
	private String detalle;
	private String valor;
	
	private String nombre;
	private String apellido;
	private String fono;
	private String celular;
	private String email;
	
	private String url;
	

	/**
	 * The parameter order differs from the field order, so callers must pass image before titulo,
	 * and fono before celular before email.
	 */
	public Aviso(String image, String titulo, String detalle, String valor, String nombre, String apellido, String fono, String celular, String email, String url) {
		this.image = image;
		this.titulo = titulo;
		
		this.detalle = detalle;
		this.valor = valor;
		
		this.nombre = nombre;
		this.apellido = apellido;
		this.fono = fono;
		this.celular = celular;
		this.email = email;
		
		this.url = url;
		
	}
	
	public String getUrl(){
		return url;
	}
	
	public String getCelular(){
		return celular;
	}
	
	public String getNombre(){
		return nombre;
	}
	
	public String getApellido(){
		return apellido;
	}
	
	public String getFono(){
		return fono;
	}
	
	public String getEmail(){
		return email;
	}
	
	public String getDetalle(){
		return detalle;
	}


	public String getImage() {
		return image;
	}
	
	public String getTitulo() {
		return titulo;
	}

	public String getValor(){
		return valor;
	}
	
	/**
	 * Returns valor as it is when it is not numeric and throws NullPointerException when it is
	 * null. Formats with the es-CL currency format, so 15000 shows with a peso sign and a dot as
	 * thousands separator.
	 */
	public String getValorCurrency(){
		double d_dolarCLPprice;
		try {
			d_dolarCLPprice = Double.parseDouble(valor);
		} catch (NumberFormatException e) {
			return valor;
		}
		
		Locale CHILE = new Locale("es", "CL");
		NumberFormat chileanCurrencyFormatter = NumberFormat.getCurrencyInstance(CHILE);
		
		return chileanCurrencyFormatter.format(d_dolarCLPprice);
	}
	
	/**
	 * A null part shows as the text "null", because string concatenation converts it.
	 */
	public String getFullName(){
		return nombre + " " + apellido;
	}
	
	public String getFonosContacto(){
		return fono + " " + celular;
	}
}
